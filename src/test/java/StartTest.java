import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

	/**
	 * The screens shown until the main menu of a controller other than previous takes commands,
	 * each once in the order shown.
	 */
	private static List<Class<?>> screensUntilMenu(CandyBalls previous) {
		List<Class<?>> seen = new ArrayList<Class<?>>();
		Emulator.waitFor(() -> {
			Displayable shown = Emulator.current();
			boolean menu = shown instanceof CandyMenu && ((CandyMenu) shown).game != previous;
			if ((menu || !(shown instanceof CandyMenu)) && shown != null
					&& (seen.isEmpty() || seen.get(seen.size() - 1) != shown.getClass()))
				seen.add(shown.getClass());
			return menu && ((CandyMenu) shown).commandEnabled;
		});
		return seen;
	}

	@Test
	public void showsIntroSplashThenMenuAndAgainAfterPauseAndResume() throws Exception {
		Emulator.boot();
		List<Class<?>> expected = Arrays.<Class<?>>asList(IntroCanvas.class, SplashCanvas.class, CandyMenu.class);
		assertEquals(expected, screensUntilMenu(null));
		CandyBalls first = Emulator.menu();
		assertEquals(1, first.state);
		assertEquals("START", first.menu.items[0]);

		Object midlet = MIDletBridge.getCurrentMIDlet();
		Method pause = FrozenBubble.class.getDeclaredMethod("pauseApp");
		Method start = FrozenBubble.class.getDeclaredMethod("startApp");
		pause.setAccessible(true);
		start.setAccessible(true);
		pause.invoke(midlet);
		assertEquals(null, Emulator.get(midlet, "screen"));
		start.invoke(midlet);
		assertEquals(expected, screensUntilMenu(first));
	}
}
