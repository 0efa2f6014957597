/*
 * Drives the whole game inside the headless emulator: every test starts at the main menu and the
 * @After method brings it back there, so tests can follow one another on the single booted MIDlet.
 * levels swaps in a level pack built from text and starts its first level; Emulator.play stops the
 * frame loop, so frames run only when a test calls Emulator.frames or handleTurn itself. Private
 * state is read and forced through Emulator.get and set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class GameTest {

	private final CandyBalls game = Emulator.menu();

	@After
	public void backToMenu() {
		// The back key leaves play through GameScreen2.backToMenu, which opens mode 1.
		if (Emulator.current() == game.stage)
			game.stage.keyPressed(game.backKey);
		Emulator.waitFor(() -> Emulator.current() == game.menu && game.menu.visible);
	}

	/** Gives the controller a pack of the given levels and starts its first from the menu. */
	private GameScreen levels(String text) {
		// Returns to the menu first, since Emulator.play selects a menu row; row 0, START, opens
		// mode 12, which copies levelIndex 0 into the stage and resets it, building the board from
		// the new pack.
		backToMenu();
		game.levelPack = new LevelPack(game, text.getBytes(), 0);
		game.levelIndex = 0;
		Emulator.play(game, 0);
		return board();
	}

	private GameScreen board() {
		return (GameScreen) Emulator.get(game.stage, "board");
	}

	private static boolean turn(GameScreen board, boolean fire) {
		return board.handleTurn(false, false, fire, 0, false, 0, 0, false, 0);
	}

	/** Shoots a ball of the colour straight up and runs the turns until it has landed. */
	private static void shoot(GameScreen board, int color) {
		shoot(board, color, 20);
	}

	/** Shoots a ball of the colour at the angle and runs the turns until it has landed. */
	private static void shoot(GameScreen board, int color, double angle) {
		// Forcing colour and angle makes the landing cell predictable; the loop ends once
		// flyingBubble is null again.
		Emulator.set(board, "currentBubble", Integer.valueOf(color));
		Emulator.set(board, "angle", Double.valueOf(angle));
		turn(board, false);
		turn(board, true);
		while (Emulator.get(board, "flyingBubble") != null)
			turn(board, false);
	}

	private static CandyBall ball(GameScreen board, int column, int row) {
		return board.getGrid()[column][row];
	}

	private static int lives(GameScreen board) {
		return ((Integer) Emulator.get(Emulator.get(board, "hud"), "lives")).intValue();
	}

	/** Presses or releases the key of the action as the emulator's keyboard does. */
	private void key(int action, boolean down) {
		// Going through the emulator's display sets the key states that GameCanvas.getKeyStates
		// reports, as a real key would.
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		int code = game.stage.getKeyCode(action);
		if (down)
			display.keyPressed(code);
		else
			display.keyReleased(code);
	}

	@Test
	public void startBuildsTheLevelAimsAndAShotBouncesAndSticks() {
		GameScreen2 canvas = Emulator.play(game, 0);
		GameScreen board = board();
		byte[][] level = game.levelPack.getLevel();
		assertEquals(game.levelIndex, canvas.levelIndex);
		// Each cell the level marks -1 is empty and each other cell holds a ball.
		for (int column = 0; column < 8; column++)
			for (int row = 0; row < 12; row++)
				assertEquals(level[column][row] != -1, ball(board, column, row) != null);

		Object aimer = Emulator.get(board, "aimer");
		// Held long enough, each key takes the aimer to an end of its range: step 1 after 25
		// frames of LEFT, step 39, one per launcher image, after 45 of RIGHT.
		key(Canvas.LEFT, true);
		Emulator.frames(canvas, 25);
		assertEquals(1, Emulator.get(aimer, "step"));
		key(Canvas.LEFT, false);
		key(Canvas.RIGHT, true);
		Emulator.frames(canvas, 45);
		assertEquals(39, Emulator.get(aimer, "step"));
		key(Canvas.RIGHT, false);

		board = levels("-------0");
		// One ball at column 7 of row 0; fixed pixels of the first frame pin the layout at scale
		// 320 / 640 = 0.5.
		Image frame = Emulator.frames(canvas, 1);
		assertEquals(0xff0000, Emulator.pixel(frame, 212, 30));
		assertEquals(0x8b5a2b, Emulator.pixel(frame, 204, 230));
		assertEquals(0, Emulator.pixel(frame, 230, 225));
		assertEquals(0xff3060, Emulator.pixel(frame, 51, 221));
		// The press, at (218, 306) in field units after dividing by 0.5, sets angle 10 and fires
		// during the frame it is held for.
		canvas.pointerPressed(109, 153);
		Emulator.frames(canvas, 1);
		canvas.pointerReleased(109, 153);
		assertEquals(10, ((Double) Emulator.get(board, "angle")).doubleValue(), 0.01);
		CandyBall shot = (CandyBall) Emulator.get(board, "flyingBubble");
		int left = 999;
		int right = 0;
		// x falls to 190 and no lower, then rises, so the ball has bounced off the side; right is
		// tracked only once that low point is reached.
		while (Emulator.get(board, "flyingBubble") != null) {
			int x = shot.getPosition().x;
			left = Math.min(left, x);
			if (left == 190)
				right = Math.max(right, x);
			Emulator.frames(canvas, 1);
		}
		assertEquals(190, left);
		assertTrue(right > 190);
		Cell cell = shot.cellAt();
		assertSame(shot, ball(board, cell.x, cell.y));
	}

	@Test
	public void aFirePressReleasedBeforeAFrameShootsInThatFrame() {
		GameScreen board = levels("2-------");
		Emulator.frames(game.stage, 1);
		// The frame before has cleared the latched key states; press and release both fall between
		// frames, and GameCanvas still reports the press in the next one.
		key(Canvas.FIRE, true);
		key(Canvas.FIRE, false);
		assertNull(Emulator.get(board, "flyingBubble"));
		Emulator.frames(game.stage, 1);
		assertNotNull(Emulator.get(board, "flyingBubble"));
	}

	@Test
	public void threeOfAColourBurstAndWhatHangsFreeFallsButTwoStick() {
		GameScreen board = levels("2---0---\n---01--");
		// Row 0 has colour 2 at column 0 and 0 at column 4; odd row 1 has 0 at column 4 and 1 at
		// column 5. A shot of 1 makes only two of that colour, which stay.
		shoot(board, 1);
		assertNotNull(ball(board, 4, 2));
		assertNotNull(ball(board, 5, 1));

		board = levels("2---0---\n---01--");
		// A shot of 0 makes three 0s, which burst into movingSprites; the 1 at (5, 1) is left
		// hanging and falls in staticSprites, while the 2 at the top stays.
		shoot(board, 0);
		assertNull(ball(board, 4, 0));
		assertNull(ball(board, 4, 1));
		assertNull(ball(board, 5, 1));
		assertNotNull(ball(board, 0, 0));
		Vector falling = (Vector) Emulator.get(board, "staticSprites");
		assertEquals(1, falling.size());
		assertEquals(3, ((Vector) Emulator.get(board, "movingSprites")).size());
		CandyBall hanging = (CandyBall) falling.elementAt(0);
		int y = hanging.getPosition().y;
		turn(board, false);
		assertTrue(hanging.getPosition().y > y);
		for (int i = 0; i < 100; i++)
			turn(board, false);
		assertTrue(falling.isEmpty());
	}

	@Test
	public void everyEighthLandingLowersTheGridAndABallAtTheBottomLosesALife() {
		GameScreen board = levels("2-------");
		// Alternating colours keep any three from meeting; seven landings leave row 0 at y 44, the
		// eighth lowers it one row height, 28, to 72.
		for (int shot = 0; shot < 7; shot++)
			shoot(board, shot % 2);
		assertEquals(44, ball(board, 0, 0).getPosition().y);
		shoot(board, 1);
		assertEquals(44 + 28, ball(board, 0, 0).getPosition().y);
		assertTrue(((ImageColumn) Emulator.get(board, "scoreBoard")).isComplete());

		for (int shot = 0; shot < 3; shot++)
			shoot(board, shot % 2);
		assertEquals(3, lives(board));
		// The fourth shot after that lands at (4, 11), y 44 + 11 * 28 + 28 = 380, which ends the
		// game and costs one life.
		shoot(board, 1);
		assertEquals(380, ball(board, 4, 11).getPosition().y);
		assertTrue(((Boolean) Emulator.get(board, "ended")).booleanValue());
		assertEquals(2, lives(board));
		// From then on each turn shows one more of the 13 balls, the first plus twelve shots, in
		// its frozen image.
		for (int marked = 1; marked <= 13; marked++) {
			turn(board, false);
			int lost = 0;
			for (int column = 0; column < 8; column++)
				for (int row = 0; row < 13; row++) {
					CandyBall ball = ball(board, column, row);
					if (ball != null && Emulator.get(ball, "currentImage") == Emulator.get(ball, "frozenImage"))
						lost++;
				}
			assertEquals(marked, lost);
		}

		StringBuffer level = new StringBuffer();
		for (int row = 0; row < 12; row++)
			level.append("-------0".substring(row % 2));
		// Odd rows drop their leading '-', and the odd-row shift puts each last ball back at
		// column 7, so all 12 rows end there; a shot at angle 39 lands in row 12 and ends the game
		// at once.
		board = levels(level.toString());
		shoot(board, 1, 39);
		CandyBall last = ball(board, 7, 12);
		assertTrue(((Boolean) Emulator.get(board, "ended")).booleanValue());
		turn(board, false);
		assertSame(Emulator.get(last, "frozenImage"), Emulator.get(last, "currentImage"));
	}

	@Test
	public void anIdlePlayerIsShownTheHintAtTick10AndUntilTick35OfEach40() {
		GameScreen board = levels("2-------");
		Object hint = Emulator.get(board, "hintPanel");
		Vector sprites = (Vector) Emulator.get(board, "sprites");
		// 249 + 1 = 250 idle ticks, and 250 mod 40 = 10, so this frame shows the hint; 25 frames
		// on, 275 mod 40 = 35 hides it.
		Emulator.set(board, "idleTicks", Integer.valueOf(249));
		Image frame = Emulator.frames(game.stage, 1);
		assertTrue(sprites.contains(hint));
		assertEquals(0x3060c0, Emulator.pixel(frame, 105, 160));
		Emulator.frames(game.stage, 25);
		assertFalse(sprites.contains(hint));
	}

	@Test
	public void aLoweredCeilingThatTakesSeveralBallsToTheBottomCostsOneLife() {
		StringBuffer level = new StringBuffer("2-------");
		for (int row = 1; row < 11; row++)
			level.append("--------".substring(row % 2));
		GameScreen board = levels(level.append("3----45").toString());
		((LifeCounter) Emulator.get(board, "hud")).resetLives();
		// Row 11, being odd, holds balls at columns 1, 6 and 7; the eighth landing lowers them all
		// to y 380 together, yet only one life goes.
		for (int shot = 0; shot < 8; shot++)
			shoot(board, shot % 2);
		assertEquals(380, ball(board, 1, 11).getPosition().y);
		assertEquals(380, ball(board, 7, 11).getPosition().y);
		assertTrue(((Boolean) Emulator.get(board, "ended")).booleanValue());
		assertEquals(2, lives(board));
	}

	@Test
	public void clearingTheBoardWinsAndUnlocksTheNextLevel() {
		GameScreen2 canvas = game.stage;
		GameScreen board = levels("----0---\n---0---\n\n2-------");
		((ImageColumn) Emulator.get(board, "scoreBoard")).advance();
		((LifeCounter) Emulator.get(board, "hud")).loseLife();
		// With one life lost, this shot of 0 clears level 0 and lives stay at 2.
		shoot(board, 0);
		assertTrue(((Boolean) Emulator.get(board, "cleared")).booleanValue());
		assertEquals(2, lives(board));

		board = levels("----0---\n---0---\n\n2-------");
		Emulator.frames(canvas, 1);
		// Holding fire until the level ends leaves lives at 3 and the saved level still 1.
		key(Canvas.FIRE, true);
		while (!((Boolean) Emulator.get(board, "ended")).booleanValue())
			Emulator.frames(canvas, 1);
		key(Canvas.FIRE, false);
		assertEquals(3, lives(board));
		assertEquals(1, game.saveData.level);
		// The emulator's key states still report a released key in the first frame after it.
		Emulator.frames(canvas, 2);
		// A fresh press after the end moves both indices to 1; reset then finds 1 >= saved level
		// 1, stores 2 and saves, which a new SaveData.load reads back.
		key(Canvas.FIRE, true);
		Emulator.frames(canvas, 1);
		key(Canvas.FIRE, false);
		assertEquals(1, game.levelIndex);
		assertEquals(1, canvas.levelIndex);
		assertNotNull(ball(board(), 0, 0));
		assertEquals(2, game.saveData.level);
		SaveData saved = new SaveData();
		saved.load();
		assertEquals(2, saved.level);
	}

	@Test
	public void readStateRebuildsTheGameWhichPlaysOn() throws IOException {
		GameScreen board = levels("7-------");
		SpriteImage[] bubbles = GameScreen2.getBubbleImages(game.stage);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeInt(0);
		for (int column = 0; column < 8; column++)
			for (int row = 0; row < 13; row++) {
				boolean ball = column == 4 && row < 2;
				out.writeInt(ball ? 1 : 0);
				if (ball) {
					// Each of the 104 cells gets a flag; the two balls of column 4 get bounds from
					// x = 318 - row * 16 and y = 44 + row * 28, so row 1 sits at x 302.
					int x = 318 - row * 16;
					int y = 44 + row * 28;
					out.writeInt(x);
					out.writeInt(x + 32);
					out.writeInt(y);
					out.writeInt(y + 32);
					out.writeInt(0);
					out.writeDouble(0);
					out.writeDouble(0);
					out.writeDouble(x);
					out.writeDouble(y);
					out.writeBoolean(true);
					for (int flag = 0; flag < 4; flag++)
						out.writeBoolean(false);
					out.writeInt(-1);
					out.writeBoolean(false);
				}
			}
		out.writeBoolean(false);
		out.writeBoolean(false);
		out.writeBoolean(false);
		int[][] others = { { 3, 276, 362, 362, 438, 0, 20 }, { 4, 361, 416, 436, 479, 0, 0, 3, 0 } };
		for (int i = 0; i < others.length; i++)
			for (int j = 0; j < others[i].length; j++)
				out.writeInt(others[i][j]);
		out.writeInt(0);
		for (int value : new int[] { 2, 362, 394, 440, 472, 0, 2, 8, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 })
			out.writeInt(value);
		out.writeDouble(20);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeDouble(0);
		for (int i = 0; i < 3; i++)
			out.writeInt(0);
		out.writeBoolean(true);
		for (int i = 0; i < 2; i++)
			out.writeBoolean(false);
		out.writeInt(0);
		out.writeInt(0);
		out.writeBoolean(false);
		// The stream ends with a sprite list in readSprites' form, count 6 then indices, the -1
		// skipped, so five sprites are drawn.
		for (int value : new int[] { 6, 4, 0, -1, 1, 2, 3 })
			out.writeInt(value);
		Vector images = new Vector();
		images.addElement(bubbles[0]);
		board.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), images);

		assertNull(ball(board, 0, 0));
		assertEquals(302, ball(board, 4, 1).getPosition().x);
		assertEquals(20, Emulator.get(Emulator.get(board, "aimer"), "step"));
		Vector drawn = (Vector) Emulator.get(board, "sprites");
		assertEquals(5, drawn.size());
		assertSame(ball(board, 4, 0), drawn.elementAt(1));
		assertSame(Emulator.get(board, "aimer"), drawn.elementAt(3));
		Emulator.frames(game.stage, 1);

		shoot(board, 0);
		assertNull(ball(board, 4, 1));
		assertTrue(((Boolean) Emulator.get(board, "cleared")).booleanValue());
	}

	@Test
	public void cellAtShiftsOddRowsAndClamps() {
		GameScreen board = levels("0-------");
		// Odd rows sit 16 units left: x 302 is column 4 on row 1, as x 318 is on row 2. Positions
		// past the sides or above row 0 clamp to columns 0 and 7 and row 0.
		assertCell(board, 302, 72, 4, 1);
		assertCell(board, 190, 72, 1, 1);
		assertCell(board, 318, 100, 4, 2);
		assertCell(board, 150, 44, 0, 0);
		assertCell(board, 430, 44, 7, 0);
		assertCell(board, 318, 10, 4, 0);
		// With score at 28, one row height, y 100 maps to row 1 as y 72 did before.
		Emulator.set(board, "score", Double.valueOf(28));
		assertCell(board, 302, 100, 4, 1);
	}

	private static void assertCell(GameScreen board, int x, int y, int column, int row) {
		Cell cell = new CandyBall(new Rect(x, y, 32, 32), 20, 0, null, null, null, null, null, null, null, board).cellAt();
		assertEquals(column, cell.x);
		assertEquals(row, cell.y);
	}

	@Test
	public void imageLoaderScalesToTheTruncatedSizeAndCountsEachImage() {
		GameScreen2 canvas = new GameScreen2(game);
		// run is called on this thread, so loading is done when it returns; at scale 0.75 a bubble
		// 32 wide at scale 1 becomes 24.
		new ImageLoader(canvas, 0.75).run();
		assertEquals(64, Emulator.get(canvas, "loadedCount"));
		assertTrue(((Boolean) Emulator.get(canvas, "extraLoading")).booleanValue());
		Image bubble = GameScreen2.getBubbleImages(canvas)[7].image;
		assertEquals(24, bubble.getWidth());
		Image frozen = GameScreen2.getFrozenImages(canvas)[0].image;
		assertEquals(25, frozen.getWidth());
		assertEquals(31, frozen.getHeight());
		assertEquals(54, GameScreen2.getLauncherImages(canvas)[38].image.getWidth());
		assertEquals(24, GameScreen2.getFixedImages(canvas)[5].image.getHeight());

		// A second run at the same scale keeps the very same Image and leaves the count at 64; a
		// new scale reloads, 32 wide at 1 and 24 again at 0.75.
		new ImageLoader(canvas, 0.75).run();
		assertEquals(64, Emulator.get(canvas, "loadedCount"));
		assertSame(bubble, GameScreen2.getBubbleImages(canvas)[7].image);

		new ImageLoader(canvas, 1).run();
		assertEquals(32, GameScreen2.getBubbleImages(canvas)[7].image.getWidth());
		new ImageLoader(canvas, 0.75).run();
		assertEquals(24, GameScreen2.getBubbleImages(canvas)[7].image.getWidth());
	}
}
