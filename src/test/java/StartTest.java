import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

	/** The screens shown until the main menu takes commands, each once in the order shown. */
	private static List<Class<?>> screensUntilMenu() {
		List<Class<?>> seen = new ArrayList<Class<?>>();
		Emulator.waitFor(() -> {
			Displayable shown = Emulator.current();
			// Records a class only when it differs from the last one recorded, so a screen polled
			// several times in a row counts once.
			if (shown != null && (seen.isEmpty() || seen.get(seen.size() - 1) != shown.getClass()))
				seen.add(shown.getClass());
			// Polling ends only when a CandyMenu is current and has commandEnabled set.
			return shown instanceof CandyMenu && ((CandyMenu) shown).commandEnabled;
		});
		return seen;
	}

	@Test
	public void showsIntroSplashThenMenuAndAPausedGameResumes() throws Exception {
		Emulator.boot();
		assertEquals(Arrays.<Class<?>>asList(IntroCanvas.class, SplashCanvas.class, CandyMenu.class), screensUntilMenu());
		CandyBalls game = Emulator.menu();
		assertEquals(1, game.state);
		assertEquals("START", game.menu.items[0]);

		Emulator.select(game, 0);
		GameScreen2 canvas = game.stage;
		Emulator.waitFor(() -> Emulator.current() == canvas && Emulator.get(canvas, "board") != null);
		Object board = Emulator.get(canvas, "board");
		Object midlet = MIDletBridge.getCurrentMIDlet();
		Method pause = FrozenBubble.class.getDeclaredMethod("pauseApp");
		Method start = FrozenBubble.class.getDeclaredMethod("startApp");
		// The MIDlet lifecycle methods are protected, so they are opened up to be called the way
		// the platform would call them.
		pause.setAccessible(true);
		start.setAccessible(true);
		pause.invoke(midlet);
		assertEquals(null, Emulator.get(canvas, "renderer"));
		start.invoke(midlet);
		assertSame(game, Emulator.get(midlet, "game"));
		Emulator.waitFor(() -> Emulator.get(canvas, "renderer") != null);
		assertSame(board, Emulator.get(canvas, "board"));
		assertEquals(12, game.state);
	}
}
