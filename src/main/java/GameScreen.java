/*
 * Runs one level of a bubble-shooting board. The constructor lays out balls from the level pack
 * into an 8-column grid. `handleTurn` is called once per tick with the input state to aim, fire,
 * move the ball in flight, drop the grid and play the end-of-level sequences, and it returns true
 * once the player confirms after the level has ended. `addStatic`/`removeStatic` and
 * `addMoving`/`removeMoving` keep the per-tick update lists in step with the Stage sprite list.
 * `readState` rebuilds the whole board from a stream in a fixed field order, and `render` draws
 * the score, the lives and the sprites, then a centred win, lose or hurry image.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen
  extends Stage
{
  /**
   * Set only when the level is won; after the level ends, a confirmed fire advances the level pack
   * only if this is true.
   */
  private boolean cleared = false;
  private SpriteImage[] normalImages;
  private SpriteImage[] dimImages;
  private SpriteImage[] frozenImages;
  private SpriteImage[] fixedImages;
  private Random random;
  private Aimer aimer;
  private double angle;
  private Effect mascot;
  private ImageColumn scoreBoard;
  private ImagePanel nextPanel;
  private int currentBubble;
  private int nextBubble;
  private CandyBall flyingBubble;
  private ImageCounts bubbleSupply;
  private LevelPack levelLoader;
  private LifeCounter hud;
  private Vector movingSprites;
  private Vector staticSprites;
  /**
   * Indexed [column][row], 8 columns by 13 rows; the constructor and `dropGrid` touch rows 0..11,
   * while `shakeColumn` and `readState` cover all 13.
   */
  private CandyBall[][] grid;
  /**
   * Counts shots that landed without ending the level; at 8 the grid drops and the count resets,
   * and at 6 and 7 columns shake as a warning.
   */
  private int dropCounter;
  private double score;
  private ImagePanel losePanel;
  private ImagePanel winPanel;
  private Image loseImage = null;
  private Image winImage = null;
  private Image hurryImage = null;
  private int shotCount;
  private SpriteImage blinkImage;
  private int pulseFrame;
  private ImagePanel hintPanel;
  /**
   * Ticks with no ball in flight; from 240 the hint blinks and the hurry image flashes, and above
   * 380 a shot fires by itself.
   */
  private int idleTicks;
  private ScoreKeeper soundPlayer;
  /**
   * Re-armed on every tick where fire is not held and cleared when a shot leaves, so holding the
   * fire key shoots once.
   */
  private boolean fireReady;
  private boolean ended;
  private ImagePanel currentPreview;
  private ImagePanel queuedPreview;
  private boolean countingDown;
  /**
   * Column and row cursors for the backward walk over the grid after a loss; `render` checks
   * `rowCursor` below 0 to know the walk has finished.
   */
  private int columnCursor;
  private int rowCursor;
  private SpriteImage[] sequenceImages;
  private SpriteImage mascotImage;
  /**
   * Used only to centre the overlay images in `render`; for example, the 150x32 lose image lands
   * at ((320-150)/2, (240-32)/2) = (85, 104).
   */
  int screenWidth = 320;int screenHeight = 240;int offsetX = 0;
  int panelOffset = 60;
  int loseWidth = 150;int loseHeight = 32;
  int winWidth = 160;int winHeight = 24;
  int hurryWidth = 100;int hurryHeight = 32;
  
  public GameScreen(SpriteImage[] normalImages, SpriteImage[] dimImages, SpriteImage[] frozenImages, SpriteImage[] fixedImages, SpriteImage blinkImage, SpriteImage losePanelImage, SpriteImage winPanelImage, SpriteImage hintImage, SpriteImage mascotImage, SpriteImage scoreImage, SpriteImage scoreBackground, SpriteImage[] sequenceImages, ScoreKeeper soundPlayer, LevelPack levelLoader, LifeCounter hud)
  {
    System.gc();
    this.random = new Random(System.currentTimeMillis());
    
    this.sequenceImages = sequenceImages;
    this.mascotImage = mascotImage;
    this.normalImages = normalImages;
    this.dimImages = dimImages;
    this.frozenImages = frozenImages;
    this.fixedImages = fixedImages;
    this.blinkImage = blinkImage;
    this.losePanel = new ImagePanel(new Rect(152, 190, 489, 306), losePanelImage);
    this.winPanel = new ImagePanel(new Rect(152, 190, 489, 306), winPanelImage);
    try
    {
      if (this.loseImage == null) {
        this.loseImage = Image.createImage("/image/lose_panel.png");
      }
      if (this.winImage == null) {
        this.winImage = Image.createImage("/image/win_panel.png");
      }
      if (this.hurryImage == null) {
        this.hurryImage = Image.createImage("/image/hurry.png");
      }
    }
    catch (Exception ignored) {}
    this.soundPlayer = soundPlayer;
    this.levelLoader = levelLoader;
    this.hud = hud;
    // 20 is the middle of the 1..39 aiming range, the value `computeAngle` gives for a point
    // straight above the launcher.
    this.angle = 20.0D;
    this.mascot = new Effect(mascotImage, this.random);
    addSprite(this.mascot);
    this.scoreBoard = new ImageColumn(scoreImage, scoreBackground);
    this.hintPanel = new ImagePanel(new Rect(203, 265, 443, 355), hintImage);
    this.movingSprites = new Vector();
    this.staticSprites = new Vector();
    this.grid = new CandyBall[8][13];
    this.bubbleSupply = new ImageCounts(normalImages);
    byte[][] layout = levelLoader.getLevel();
    // With no layout the constructor stops here, so the colour picks, the next panel and the aimer
    // below are not created.
    if (layout == null) {
      return;
    }
    // Odd rows start at column 1 and sit 16 px further left; rows are 28 px apart. For example,
    // row 1, column 1 is placed at x = 190 + 32 - 16 = 206 and y = 44 + 28 = 72 (plus `offsetX`).
    for (int i = 0; i < 12; i++) {
      for (int j = i % 2; j < 8; j++) {
        // -1 marks an empty cell; any other value is a colour that indexes every image array.
        if (layout[j][i] != -1)
        {
          CandyBall ball = new CandyBall(new Rect(this.offsetX + 190 + j * 32 - i % 2 * 16, 44 + i * 28, 32, 32), layout[j][i], normalImages[layout[j][i]], dimImages[layout[j][i]], frozenImages[layout[j][i]], blinkImage, this.bubbleSupply, this.soundPlayer, this);
          
          this.grid[j][i] = ball;
          addSprite(ball);
        }
      }
    }
    this.currentBubble = this.bubbleSupply.pickColor(this.random);
    this.nextBubble = this.bubbleSupply.pickColor(this.random);
    // The preview uses normal or dim images by setting; `render` re-applies this each frame, so a
    // changed setting shows without waiting for the next shot.
    if (Settings.useNormalImages())
    {
      this.nextPanel = new ImagePanel(new Rect(302 + this.panelOffset, 440, 334, 472), normalImages[this.nextBubble]);
    }
    else
    {
      this.nextPanel = new ImagePanel(new Rect(302 + this.panelOffset, 440, 334, 472), dimImages[this.nextBubble]);
    }
    addSprite(this.nextPanel);
    this.aimer = new Aimer(this.currentBubble, (int)this.angle, this.sequenceImages, this.normalImages, this.dimImages);
    
    // Added on top so the aimer draws above the balls.
    addSpriteOnTop(this.aimer);
    
    this.shotCount = 0;
    System.gc();
  }
  
  // Type codes: 0 = none, 1 = ball, 2 = panel, 3 = aimer, 4 = mascot effect
  private Sprite readSprite(DataInputStream in, Vector images, Vector created)
    throws IOException
  {
    // A type of 0 stands for an absent sprite and has no further fields in the stream.
    int type = in.readInt();
    if (type == 0) {
      return null;
    }
    Sprite sprite = null;
    int x1 = in.readInt();
    int x2 = in.readInt();
    int y1 = in.readInt();
    int y2 = in.readInt();
    boolean frozen;
    if (type == 1)
    {
      int color = in.readInt();
      double velX = in.readDouble();
      double velY = in.readDouble();
      double posX = in.readDouble();
      double posY = in.readDouble();
      boolean landed = in.readBoolean();
      boolean shaking = in.readBoolean();
      boolean bursting = in.readBoolean();
      boolean visited = in.readBoolean();
      boolean marked = in.readBoolean();
      int frame = in.readInt();
      frozen = in.readBoolean();
      // A frozen ball starts on its frozen image; otherwise it starts on the normal one.
      sprite = new CandyBall(new Rect(x1, y1, x2, y2), color, velX, velY, posX, posY, landed, shaking, bursting, visited, marked, frame, frozen ? this.frozenImages[color] : this.normalImages[color], this.dimImages[color], this.frozenImages[color], this.fixedImages, this.blinkImage, this.bubbleSupply, this.soundPlayer, this);
    }
    else if (type == 2)
    {
      // The panel's image is looked up by position in the caller's images vector, so that vector
      // must hold the images in the order used when the state was written.
      int imageIndex = in.readInt();
      sprite = new ImagePanel(new Rect(x1, y1, x2, y2), (SpriteImage)images.elementAt(imageIndex));
    }
    else if (type == 3)
    {
      int color = in.readInt();
      int aimAngle = in.readInt();
      sprite = new Aimer(color, aimAngle, this.sequenceImages, this.normalImages, this.dimImages);
    }
    else if (type == 4)
    {
      int effectState = in.readInt();
      int effectTimer = in.readInt();
      int effectMode = in.readInt();
      int effectStep = in.readInt();
      sprite = new Effect(this.mascotImage, this.random, effectState, effectTimer, effectMode, effectStep);
    }
    // An unrecognised type consumes only the four bounds ints and yields null without being
    // recorded.
    if (sprite != null) {
      created.addElement(sprite);
    }
    return sprite;
  }
  
  /**
   * Reads must follow the stream's write order exactly: the sprite lists, the grid, the flagged
   * optional sprites, the fixed sprites with the score board and supply state between them, then
   * the scalars and finally the Stage sprite data.
   */
  public void readState(DataInputStream in, Vector images)
    throws IOException
  {
    // Collects every sprite rebuilt below, in read order, and is handed to `readSprites` at the
    // end so the Stage data can refer to the same objects.
    Vector created = new Vector();
    
    int movingCount = in.readInt();
    this.movingSprites = new Vector();
    for (int j = 0; j < movingCount; j++)
    {
      this.movingSprites.addElement(readSprite(in, images, created));
    }
    int staticCount = in.readInt();
    this.staticSprites = new Vector();
    for (int m = 0; m < staticCount; m++)
    {
      this.staticSprites.addElement(readSprite(in, images, created));
    }
    // All 104 cells are read, with empty cells coming back as null from a type-0 entry.
    for (int j = 0; j < 8; j++) {
      for (int m = 0; m < 13; m++)
      {
        this.grid[j][m] = ((CandyBall)readSprite(in, images, created));
      }
    }
    // The flying ball and both preview panels are preceded by a presence flag; the sprites after
    // them are read unconditionally.
    if (in.readBoolean()) {
      this.flyingBubble = ((CandyBall)readSprite(in, images, created));
    }
    if (in.readBoolean()) {
      this.currentPreview = ((ImagePanel)readSprite(in, images, created));
    }
    if (in.readBoolean()) {
      this.queuedPreview = ((ImagePanel)readSprite(in, images, created));
    }
    this.aimer = ((Aimer)readSprite(in, images, created));
    this.mascot = ((Effect)readSprite(in, images, created));
    // The score board and the supply restore their own state in place, so their position among the
    // sprite reads is part of the format.
    this.scoreBoard.read(in);
    this.nextPanel = ((ImagePanel)readSprite(in, images, created));
    this.bubbleSupply.read(in);
    this.hintPanel = ((ImagePanel)readSprite(in, images, created));
    this.losePanel = ((ImagePanel)readSprite(in, images, created));
    this.winPanel = ((ImagePanel)readSprite(in, images, created));
    this.angle = in.readDouble();
    this.currentBubble = in.readInt();
    this.nextBubble = in.readInt();
    this.dropCounter = in.readInt();
    this.score = in.readDouble();
    this.shotCount = in.readInt();
    
    this.pulseFrame = in.readInt();
    this.idleTicks = in.readInt();
    this.fireReady = in.readBoolean();
    this.ended = in.readBoolean();
    this.countingDown = in.readBoolean();
    this.columnCursor = in.readInt();
    this.rowCursor = in.readInt();
    this.cleared = in.readBoolean();
    
    // Must come last, after every scalar field has been consumed.
    readSprites(in, created);
  }
  
  /**
   * The preview panels show the current and next colours in their frozen images while the lost balls
   * are revealed.
   */
  private void beginGameOver()
  {
    this.currentPreview = new ImagePanel(new Rect(301, 389, 34, 42), this.frozenImages[this.currentBubble]);
    
    this.queuedPreview = new ImagePanel(new Rect(301 + this.panelOffset, 439, 34, 42), this.frozenImages[this.nextBubble]);
    
    addSprite(this.currentPreview);
    addSprite(this.queuedPreview);
    // The countdown cursor starts one past the last cell, so its first step is column 7 of row 12.
    this.columnCursor = 8;
    this.rowCursor = 12;
    this.countingDown = true;
    // Called once per lost level, because both callers set `ended` first and only run this when it
    // was false.
    this.hud.loseLife();
  }
  
  // Walks the grid backwards one occupied cell per call after the game is lost
  private void stepGameOver()
  {
    // Each call moves back one cell and then skips empty cells, so one occupied ball is revealed
    // per tick. Row 12 holds no balls in a fresh layout, so the first calls pass over it.
    this.columnCursor -= 1;
    if (this.columnCursor < 0)
    {
      this.columnCursor = 7;
      this.rowCursor -= 1;
      if (this.rowCursor < 0)
      {
        this.countingDown = false;
        // The sound plays only when the cursor runs out right after a step; running out while
        // skipping empty cells ends silently.
        this.soundPlayer.playSound(1);
        return;
      }
    }
    while ((this.grid[this.columnCursor][this.rowCursor] == null) && (this.rowCursor >= 0))
    {
      this.columnCursor -= 1;
      if (this.columnCursor < 0)
      {
        this.columnCursor = 7;
        this.rowCursor -= 1;
        if (this.rowCursor < 0)
        {
          this.countingDown = false;
          return;
        }
      }
    }
    // The ball is raised before the aimer is raised again, so the aimer stays drawn above the
    // revealed ball.
    addSpriteOnTop(this.grid[this.columnCursor][this.rowCursor]);
    this.grid[this.columnCursor][this.rowCursor].markLost();
    addSpriteOnTop(this.aimer);
  }
  
  public CandyBall[][] getGrid()
  {
    return this.grid;
  }
  
  /**
   * Adds the ball both to the Stage for drawing and to the list whose entries get `updateStatic`
   * every tick; `removeStatic` undoes both.
   */
  public void addStatic(CandyBall ball)
  {
    insertSprite(ball);
    this.staticSprites.addElement(ball);
  }
  
  public void removeStatic(CandyBall ball)
  {
    removeSprite(ball);
    this.staticSprites.removeElement(ball);
  }
  
  /**
   * Same pairing as `addStatic`, for balls that get `updateMoving` each tick.
   */
  public void addMoving(CandyBall ball)
  {
    insertSprite(ball);
    this.movingSprites.addElement(ball);
  }
  
  public void removeMoving(CandyBall ball)
  {
    removeSprite(ball);
    this.movingSprites.removeElement(ball);
  }
  
  public Random getRandom()
  {
    return this.random;
  }
  
  public double getScore()
  {
    return this.score;
  }
  
  private void dropGrid()
  {
    // Every ball in rows 0..11 moves down one step, and the landing checks are done per ball right
    // after its move.
    for (int i = 0; i < 8; i++) {
      for (int j = 0; j < 12; j++) {
        if (this.grid[i][j] != null)
        {
          this.grid[i][j].moveDown();
          // Any ball reaching y 380 after the drop ends the game, once however many balls reach it.
          if ((this.grid[i][j].getPosition().y >= 380) && (!this.ended))
          {
            this.mascot.setState(5);
            this.ended = true;
            beginGameOver();
          }
        }
      }
    }
    // Each drop adds 28 to the score and advances the score board, whether or not the drop ended
    // the game.
    this.score += 28.0D;
    this.scoreBoard.advance();
  }
  
  private void shakeColumn(int frame)
  {
    // The frame picks one column and a starting row parity: frame 0 shakes column 0 from row 0,
    // frame 3 shakes column 2 from row 1, and frame 14 shakes column 7 from row 0.
    int i = frame % 2;
    int j = frame + 1 >> 1;
    for (int k = i; k < 13; k++) {
      if (this.grid[j][k] != null) {
        this.grid[j][k].shake();
      }
    }
  }
  
  /**
   * One game tick. It folds pointer and touch input into the key state, then either handles the
   * ended state, fires, or turns the aimer. Next it advances any ball in flight and checks for a
   * loss, a win or a drop, and finally runs the hint timer, the column shaking and the per-ball
   * updates. Returns true only when the player fires after the level has ended.
   */
  public boolean handleTurn(boolean leftHeld, boolean rightHeld, boolean fireHeld, double turnAxis, boolean pointerDown, double pointerX, double pointerY, boolean touchFire, double touchTurn)
  {
    boolean relativeAim = Settings.isRelativeAiming();
    // In relative aiming a touch-fire shoots; in absolute aiming any pointer press counts as fire.
    if (((relativeAim) && (touchFire)) || ((!relativeAim) && (pointerDown))) {
      fireHeld = true;
    }
    // `keys[0]` is 37 with only left held, 39 with only right held and 0 otherwise; `keys[1]` is
    // 38 when fire is held.
    int[] keys = new int[2];
    if ((leftHeld) && (!rightHeld)) {
      keys[0] = 37;
    } else if ((rightHeld) && (!leftHeld)) {
      keys[0] = 39;
    } else {
      keys[0] = 0;
    }
    if (fireHeld) {
      keys[1] = 38;
    } else {
      keys[1] = 0;
    }
    // The pointer is measured from the launcher at (318, 406), and the angle is clamped to 1..39;
    // a press straight above gives 20.
    if ((!relativeAim) && (pointerDown) && (this.flyingBubble == null))
    {
      this.angle = computeAngle(pointerX - 318.0D, 406.0D - pointerY);
      if (this.angle < 1.0D) {
        this.angle = 1.0D;
      }
      if (this.angle > 39.0D) {
        this.angle = 39.0D;
      }
    }
    // In absolute pointer mode a held press re-arms fire every tick, so a new shot leaves as soon
    // as the previous one lands.
    if ((keys[1] == 0) || ((!relativeAim) && (pointerDown))) {
      this.fireReady = true;
    }
    // Forcing 1 here means the idle count is at most 2 after this tick's increment, so the hint,
    // the hurry image and the automatic shot never trigger.
    if (Settings.isTimerDisabled()) {
      this.idleTicks = 1;
    }
    // After the level ends, input only confirms; until then each tick keeps revealing lost balls
    // while the countdown runs.
    if (this.ended)
    {
      if ((keys[1] == 38) && (this.fireReady))
      {
        if (this.cleared) {
          this.levelLoader.nextLevel();
        }
        return true;
      }
      this.mascot.setState(3);
      if (this.countingDown) {
        stepGameOver();
      }
    }
    else if ((keys[1] == 38) || (this.idleTicks > 380))
    {
      // A shot leaves only when no ball is in flight and fire has been released since the last
      // shot; otherwise the mascot shows state 3.
      if (this.flyingBubble == null)
      {
        if (this.fireReady)
        {
          this.shotCount += 1;
          
          // The new ball uses the current colour and the whole-number aim angle. After that the
          // next colour becomes current, a fresh next colour is picked, and the preview and aimer
          // are updated to match.
          this.flyingBubble = new CandyBall(new Rect(302, 390, 32, 32), (int)this.angle, this.currentBubble, this.normalImages[this.currentBubble], this.dimImages[this.currentBubble], this.frozenImages[this.currentBubble], this.fixedImages, this.blinkImage, this.bubbleSupply, this.soundPlayer, this);
          
          addSprite(this.flyingBubble);
          this.currentBubble = this.nextBubble;
          this.nextBubble = this.bubbleSupply.pickColor(this.random);
          if (Settings.useNormalImages()) {
            this.nextPanel.setImage(this.normalImages[this.nextBubble]);
          } else {
            this.nextPanel.setImage(this.dimImages[this.nextBubble]);
          }
          this.aimer.setFrame(this.currentBubble);
          this.mascot.setState(2);
          this.soundPlayer.playSound(2);
          this.fireReady = false;
          this.idleTicks = 0;
          
          removeSprite(this.hintPanel);
        }
        else
        {
          this.mascot.setState(3);
        }
      }
      else
      {
        this.mascot.setState(3);
      }
    }
    else
    {
      // The turn is the sum of the key direction (-1 or +1), the analogue axis and, in relative
      // mode, the touch turn. For example, right held with an axis of 0.5 turns by 1.5 on the
      // 1..39 scale.
      double delta = 0.0D;
      if (keys[0] == 37) {
        delta -= 1.0D;
      }
      if (keys[0] == 39) {
        delta += 1.0D;
      }
      delta += turnAxis;
      if (relativeAim) {
        delta += touchTurn;
      }
      this.angle += delta;
      if (this.angle < 1.0D) {
        this.angle = 1.0D;
      }
      if (this.angle > 39.0D) {
        this.angle = 39.0D;
      }
      this.aimer.setStep((int)this.angle);
      if (delta < 0.0D) {
        this.mascot.setState(0);
      } else if (delta > 0.0D) {
        this.mascot.setState(1);
      } else {
        this.mascot.setState(3);
      }
    }
    // The flying ball can move up to two steps per tick; the second step runs only if the first
    // did not land it.
    if (this.flyingBubble != null)
    {
      this.flyingBubble.step();
      if (this.flyingBubble.hasLanded())
      {
        // A ball landing at y 380 or lower on screen that is not falling loses the level.
        // Otherwise an empty supply wins it, and any other landing counts toward the next drop.
        if ((this.flyingBubble.getPosition().y >= 380) && (!this.flyingBubble.isFalling()))
        {
          this.mascot.setState(5);
          this.ended = true;
          beginGameOver();
          this.soundPlayer.playSound(1);
        }
        else if (this.bubbleSupply.remaining() == 0)
        {
          this.mascot.setState(4);
          // A life is gained on a win only while the score board is not complete.
          if (!this.scoreBoard.isComplete()) {
            this.hud.gainLife();
          }
          this.cleared = true;
          this.ended = true;
        }
        else
        {
          this.dropCounter += 1;
          // Resetting the pulse on each landing starts the warning shake from column 0 again.
          this.pulseFrame = 0;
          if (this.dropCounter == 8)
          {
            this.dropCounter = 0;
            dropGrid();
          }
        }
        this.flyingBubble = null;
      }
      if (this.flyingBubble != null)
      {
        this.flyingBubble.step();
        if (this.flyingBubble.hasLanded())
        {
          if ((this.flyingBubble.getPosition().y >= 380) && (!this.flyingBubble.isFalling()))
          {
            this.mascot.setState(5);
            this.ended = true;
            beginGameOver();
            this.soundPlayer.playSound(1);
          }
          else if (this.bubbleSupply.remaining() == 0)
          {
            this.mascot.setState(4);
            if (!this.scoreBoard.isComplete()) {
              this.hud.gainLife();
            }
            this.ended = true;
            this.cleared = true;
          }
          else
          {
            this.dropCounter += 1;
            this.pulseFrame = 0;
            if (this.dropCounter == 8)
            {
              this.dropCounter = 0;
              dropGrid();
            }
          }
          this.flyingBubble = null;
        }
      }
    }
    // Idle time counts only while nothing is in flight and the level is running.
    if ((this.flyingBubble == null) && (!this.ended))
    {
      this.idleTicks += 1;
      if (this.idleTicks == 2) {
        removeSprite(this.hintPanel);
      }
      if (this.idleTicks >= 240) {
        // After 240 idle ticks the hint panel is shown at tick 10 and hidden at tick 35 of each
        // 40-tick cycle.
        if (this.idleTicks % 40 != 10)
        {
          if (this.idleTicks % 40 == 35) {
            removeSprite(this.hintPanel);
          }
        }
        else
        {
          addSprite(this.hintPanel);
        }
      }
    }
    // At 6 landed shots the shake sweep repeats every 40 ticks; at 7 it repeats every 25. Shaking
    // happens during the first 15 ticks of each cycle in both cases.
    if (this.dropCounter == 6)
    {
      if (this.pulseFrame < 15) {
        shakeColumn(this.pulseFrame);
      }
      this.pulseFrame += 1;
      if (this.pulseFrame == 40) {
        this.pulseFrame = 0;
      }
    }
    else if (this.dropCounter == 7)
    {
      if (this.pulseFrame < 15) {
        shakeColumn(this.pulseFrame);
      }
      this.pulseFrame += 1;
      if (this.pulseFrame == 25) {
        this.pulseFrame = 0;
      }
    }
    // All static balls are updated before moving ones, each tick, whether or not the level has
    // ended.
    for (int i = 0; i < this.staticSprites.size(); i++) {
      ((CandyBall)this.staticSprites.elementAt(i)).updateStatic();
    }
    for (int j = 0; j < this.movingSprites.size(); j++) {
      ((CandyBall)this.movingSprites.elementAt(j)).updateMoving();
    }
    return false;
  }
  
  // Approximates atan2 and maps it onto the aimer's 0..40 angle scale
  private double computeAngle(double x, double y)
  {
    double quarterPi = Math.PI / 4.0D;
    double threeQuarterPi = 3.0D * quarterPi;
    // The tiny offset keeps the denominators non-zero when the pointer is level with the launcher.
    double absY = Math.abs(y) + 1.0E-10F;
    double ratio;
    double base;
    if (x >= 0.0D)
    {
      ratio = (x - absY) / (x + absY);
      base = quarterPi;
    }
    else
    {
      ratio = (x + absY) / (absY - x);
      base = threeQuarterPi;
    }
    double atan = base + (0.1963F * ratio * ratio - 0.9817F) * ratio;
    double signedAtan = y < 0.0D ? -atan : atan;
    return (Math.PI - signedAtan) * 40.0D / Math.PI;
  }
  
  /**
   * Draws the score board and the lives under the Stage sprites, then at most one centred overlay:
   * lose, win or hurry, in that order of priority.
   */
  public void render(Graphics graphics, double scale, int dx, int dy)
  {
    this.scoreBoard.draw(graphics, scale, dx, dy);
    this.hud.draw(graphics, scale, dx, dy);
    if (Settings.useNormalImages()) {
      this.nextPanel.setImage(this.normalImages[this.nextBubble]);
    } else {
      this.nextPanel.setImage(this.dimImages[this.nextBubble]);
    }
    super.render(graphics, scale, dx, dy);
    // `rowCursor` only drops below 0 once the post-loss walk has passed row 0, so the lose image
    // waits until every lost ball has been revealed.
    if (this.rowCursor < 0)
    {
      graphics.drawImage(this.loseImage, (this.screenWidth - this.loseWidth) / 2, (this.screenHeight - this.loseHeight) / 2, 0);
    }
    else if (this.bubbleSupply.remaining() == 0)
    {
      graphics.drawImage(this.winImage, (this.screenWidth - this.winWidth) / 2, (this.screenHeight - this.winHeight) / 2, 0);
    }
    else if (this.idleTicks >= 240)
    {
      // The hurry image shows for the first 16 ticks of each 40-tick idle cycle.
      if (this.idleTicks % 40 <= 15) {
        graphics.drawImage(this.hurryImage, (this.screenWidth - this.hurryWidth) / 2, (this.screenHeight - this.hurryHeight) / 2, 0);
      }
    }
  }
}
