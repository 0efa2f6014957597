import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots MicroEmulator without a window in the test JVM, once, with the game's MIDlet, and reads
 * the state the tests check.
 */
class Emulator {

	private static boolean booted;

	static synchronized void boot() {
		// synchronized with the flag, so every test class shares one emulator booted once.
		if (!booted) {
			booted = true;
			// 320 by 240 is the screen size CandyBalls assumes.
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "320", "240", "FrozenBubble" });
		}
	}

	static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** Boots, waits until the main menu takes commands and returns the controller. */
	static CandyBalls menu() {
		boot();
		waitFor(() -> current() instanceof CandyMenu && ((CandyMenu) current()).commandEnabled);
		return ((CandyMenu) current()).game;
	}

	/** Selects a row of the menu with the select key. */
	static void select(CandyBalls game, int row) {
		game.menu.setSelectedIndex(row, true);
		game.menu.keyPressed(game.selectKey);
	}

	/**
	 * Selects a row that plays a level, waits until the images are in and stops the frame loop, so
	 * the test runs the frames.
	 */
	static GameScreen2 play(CandyBalls game, int row) {
		select(game, row);
		GameScreen2 canvas = game.stage;
		waitFor(() -> current() == canvas && get(canvas, "renderer") != null && (Integer) get(canvas, "loadedCount") == 64
				&& !((Thread) get(canvas, "loader")).isAlive());
		// With the frame loop stopped, only frames() runs turns; the pause lets a frame already
		// under way finish.
		canvas.stop();
		sleep(100);
		return canvas;
	}

	/** Runs the frames, each drawn on the image returned. */
	static Image frames(GameScreen2 canvas, int count) {
		// Same size as the screen, so pixel coordinates match a real frame.
		Image image = Image.createImage(320, 240);
		Graphics g = image.getGraphics();
		for (int i = 0; i < count; i++)
			GameScreen2.renderFrame(canvas, g);
		return image;
	}

	static int pixel(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		// Drops the alpha byte, leaving 0xRRGGBB.
		return pixel[0] & 0xffffff;
	}

	static void waitFor(BooleanSupplier condition) {
		// Gives up after 20 seconds, checking every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	static Object get(Object owner, String name) {
		try {
			return field(owner, name).get(owner);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			field(owner, name).set(owner, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object owner, String name) {
		// Walks up the superclasses, so inherited fields are found too; the nearest declaration
		// wins.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new IllegalArgumentException(name);
	}
}
