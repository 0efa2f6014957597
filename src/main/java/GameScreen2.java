import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The canvas the game is played on: holds the sprite images ImageLoader fills, runs one turn of
 * the GameScreen per frame of the RenderThread and turns keys and the pointer into its input.
 */
public class GameScreen2 extends GameCanvas {

	/**
	 * What ImageLoader loads and counts: blink, compressor head and body, 39 launcher, 8 bubble,
	 * 8 frozen and 6 fixed images.
	 */
	private static final int IMAGE_COUNT = 64;

	public int levelIndex;
	private final CandyBalls game;
	private GameScreen board;
	private final SpriteImage blinkImage = new SpriteImage(0);
	private final SpriteImage compressorImage = new SpriteImage(0);
	private final SpriteImage compressorBodyImage = new SpriteImage(0);
	private final SpriteImage defaultImage = new SpriteImage(0);
	private final SpriteImage mascotImage = new SpriteImage(0);
	private final SpriteImage lifeImage = new SpriteImage(0);
	private final SpriteImage hintImage = new SpriteImage(0);
	private final SpriteImage[] launcherImages = newImages(39);
	private final SpriteImage[] bubbleImages = newImages(8);
	private final SpriteImage[] frozenImages = newImages(8);
	private final SpriteImage[] fixedImages = newImages(6);
	/**
	 * The board is rebuilt on each reset but gets this same counter, so lives carry from level to
	 * level.
	 */
	private final LifeCounter lives = new LifeCounter(lifeImage);
	private ImageLoader loader;
	private RenderThread renderer;
	private int loadedCount;
	private boolean extraLoading;
	private double scale;
	private boolean pointerHeld;
	private boolean tapped;
	private int pointerX;
	private int pointerY;
	private int pressX;
	private int pressY;
	private int dragX;

	public GameScreen2(CandyBalls candyBalls) {
		// false keeps key events on, so keyPressed still sees the soft keys while the frames poll
		// getKeyStates.
		super(false);
		game = candyBalls;
		setFullScreenMode(true);
	}

	private static SpriteImage[] newImages(int count) {
		SpriteImage[] images = new SpriteImage[count];
		for (int i = 0; i < count; i++)
			images[i] = new SpriteImage(0);
		return images;
	}

	/**
	 * Sets the level pack to levelIndex and builds its game. Reaching a level past the unlocked ones
	 * unlocks it and saves that.
	 */
	public void reset() {
		game.levelPack.setLevelIndex(levelIndex);
		// levelIndex 3 with a saved level of 3 raises the saved level to 4 and saves it.
		if (levelIndex >= game.saveData.level) {
			game.saveData.level = levelIndex + 1;
			game.saveData.saveAll();
		}
		// GameScreen draws its lose and win images itself and never draws these two panels.
		board = new GameScreen(bubbleImages, bubbleImages, frozenImages, fixedImages, blinkImage, defaultImage,
				defaultImage, hintImage, mascotImage, compressorImage, compressorBodyImage, launcherImages,
				game.audio, game.levelPack, lives);
	}

	/**
	 * Until every image is in, draws the loading bar. Then plays one turn with the keys held or
	 * pressed since the last frame; when it ends the level, the game goes back to the menu with no
	 * lives left, and otherwise plays the level now set.
	 */
	static void renderFrame(GameScreen2 canvas, Graphics g) {
		int keys = canvas.getKeyStates();
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// The loader is null once release has run, which a frame in progress may still meet.
		if (canvas.loadedCount < IMAGE_COUNT || canvas.loader == null || canvas.loader.isAlive()) {
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			// The second part of the load, frozen and fixed images, fills the bar in green.
			g.setColor(canvas.extraLoading ? 0x00c000 : 0xffffff);
			g.drawRect(20, height / 2 - 4, width - 40, 8);
			// With width 320 the bar is 280 pixels, and 32 of the 64 images fill 140 of them.
			g.fillRect(20, height / 2 - 4, (width - 40) * canvas.loadedCount / IMAGE_COUNT, 8);
			canvas.flushGraphics();
			return;
		}
		if (canvas.board == null)
			canvas.reset();
		// Read once and cleared, so a tap counts for one frame only.
		boolean tap = canvas.tapped;
		canvas.tapped = false;
		// For relative aiming: a sideways drag of half a ball (16 field units) turns one step.
		double turn = (canvas.pointerX - canvas.dragX) / canvas.scale / 16;
		canvas.dragX = canvas.pointerX;
		// Pointer positions go to the board in field units: pixel 109 at scale 0.5 is 218.
		if (canvas.board.handleTurn((keys & LEFT_PRESSED) != 0, (keys & RIGHT_PRESSED) != 0,
				(keys & (FIRE_PRESSED | UP_PRESSED)) != 0, 0, canvas.pointerHeld || tap, canvas.pointerX / canvas.scale,
				canvas.pointerY / canvas.scale, tap, turn)) {
			if (canvas.lives.isDead()) {
				canvas.lives.resetLives();
				canvas.backToMenu();
				return;
			}
			canvas.reset();
		}
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		canvas.board.render(g, canvas.scale, 0, 0);
		canvas.flushGraphics();
	}

	static void setLoadedCount(GameScreen2 canvas, int count) {
		canvas.loadedCount = count;
	}

	static void countLoadedImage(GameScreen2 canvas) {
		canvas.loadedCount++;
	}

	static void setExtraLoading(GameScreen2 canvas, boolean extra) {
		canvas.extraLoading = extra;
	}

	static SpriteImage getBlinkImage(GameScreen2 canvas) {
		return canvas.blinkImage;
	}

	static SpriteImage getCompressorImage(GameScreen2 canvas) {
		return canvas.compressorImage;
	}

	static SpriteImage getCompressorBodyImage(GameScreen2 canvas) {
		return canvas.compressorBodyImage;
	}

	static SpriteImage getDefaultImage(GameScreen2 canvas) {
		return canvas.defaultImage;
	}

	static SpriteImage[] getLauncherImages(GameScreen2 canvas) {
		return canvas.launcherImages;
	}

	static SpriteImage[] getBubbleImages(GameScreen2 canvas) {
		return canvas.bubbleImages;
	}

	static SpriteImage[] getFrozenImages(GameScreen2 canvas) {
		return canvas.frozenImages;
	}

	static SpriteImage[] getFixedImages(GameScreen2 canvas) {
		return canvas.fixedImages;
	}

	static Image enlargeImage(Image image, int w, int h) {
		return resize(image, w, h);
	}

	static Image shrinkImage(Image image, int w, int h) {
		return resize(image, w, h);
	}

	/**
	 * Nearest pixel: each target pixel takes the source pixel its position scales back to.
	 */
	private static Image resize(Image image, int w, int h) {
		int sourceWidth = image.getWidth();
		int sourceHeight = image.getHeight();
		int[] source = new int[sourceWidth * sourceHeight];
		image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
		int[] target = new int[w * h];
		// Integer division picks the source pixel: shrinking 32 wide to 24, target x 23 takes
		// source x 30.
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				target[y * w + x] = source[(y * sourceHeight / h) * sourceWidth + x * sourceWidth / w];
		return Image.createRGBImage(target, w, h, true);
	}

	private void loadScaled(SpriteImage target, String name) {
		// An unreadable file leaves the target's image and scale as they were.
		try {
			Image image = Image.createImage(name);
			// The cast truncates: 33 pixels at 0.75 give 24, not 25.
			target.image = resize(image, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale));
			target.scale = scale;
		} catch (IOException e) {
		}
	}

	/**
	 * Starts the frame loop, and the loading first when the images are missing.
	 */
	public void showNotify() {
		stop();
		if (loader == null) {
			// The field is 640 units wide, so at 320 pixels the scale is 0.5.
			scale = getWidth() / 640.0;
			loadScaled(mascotImage, "/image/mascot.png");
			loadScaled(lifeImage, "/image/life.png");
			loadScaled(hintImage, "/image/hint.png");
			loader = new ImageLoader(this, scale);
			loader.start();
		}
		renderer = new RenderThread(this, getGraphics());
		renderer.start();
	}

	public void stop() {
		if (renderer != null)
			renderer.cancel();
		renderer = null;
	}

	/**
	 * Also stops the loading and drops the game and the images.
	 */
	public void release() {
		stop();
		if (loader != null)
			loader.cancel();
		// With the loader gone, the next showNotify loads every image again, and the frames draw
		// the loading bar until then.
		loader = null;
		board = null;
		SpriteImage[][] sets = { launcherImages, bubbleImages, frozenImages, fixedImages,
				{ blinkImage, compressorImage, compressorBodyImage, defaultImage, mascotImage, lifeImage, hintImage } };
		for (int i = 0; i < sets.length; i++)
			for (int j = 0; j < sets[i].length; j++)
				sets[i][j].image = null;
	}

	private void backToMenu() {
		stop();
		game.open(1);
	}

	/**
	 * Either soft key goes back to the menu; the frames read LEFT, RIGHT, FIRE and UP.
	 */
	public void keyPressed(int key) {
		if (key == game.selectKey || key == game.backKey)
			backToMenu();
	}

	public void pointerPressed(int x, int y) {
		pointerHeld = true;
		// dragX starts at the press, so the first frame's turn is only the movement since it.
		pointerX = pressX = dragX = x;
		pointerY = pressY = y;
	}

	public void pointerDragged(int x, int y) {
		pointerX = x;
		pointerY = y;
	}

	/**
	 * A release near where the pointer went down is a tap, which the next frame sees even when it
	 * came between two frames.
	 */
	public void pointerReleased(int x, int y) {
		pointerHeld = false;
		pointerX = x;
		pointerY = y;
		// A tap must stay under 10 pixels both ways; a release farther off also clears a tap no
		// frame has taken yet.
		tapped = Math.abs(x - pressX) < 10 && Math.abs(y - pressY) < 10;
	}
}
