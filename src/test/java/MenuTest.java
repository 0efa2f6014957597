/*
 * Drives the CandyBalls main menu through key presses in the emulator. It checks that the
 * selection wraps between the top and bottom rows, then picks each of the five rows in turn and
 * checks the state it sets, using back between rows. At the end, back on the menu must leave the
 * FrozenBubble MIDlet. choose needs the selection on row 0, so each step must leave it there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.function.IntConsumer;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

	private CandyBalls game;
	private CandyMenu menu;

	/** From the top row, moves down to row and presses select. */
	private void choose(int row) {
		// Guards the precondition that every caller returns the selection to row 0 first.
		assertEquals(0, menu.getSelectedIndex());
		for (int i = 0; i < row; i++)
			menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
		menu.keyPressed(game.selectKey);
	}

	private void back(Canvas from, IntConsumer keys) {
		// Waits until the expected screen is displayed, so the back key reaches it; afterwards the
		// menu must be current again with state 1.
		Emulator.waitFor(() -> Emulator.current() == from);
		keys.accept(game.backKey);
		Emulator.waitFor(() -> Emulator.current() == menu);
		assertEquals(1, game.state);
	}

	@Test
	public void selectionWrapsAndEachRowDoesItsActionAndExitQuits() {
		game = Emulator.menu();
		menu = game.menu;
		// UP from row 0 wraps to the last of the five rows, index 4, and DOWN wraps back.
		menu.keyPressed(menu.getKeyCode(Canvas.UP));
		assertEquals(4, menu.getSelectedIndex());
		menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
		assertEquals(0, menu.getSelectedIndex());

		choose(0);
		assertEquals(12, game.state);
		back(game.stage, game.stage::keyPressed);

		choose(1);
		assertEquals(10, game.state);
		assertEquals("LEVEL 1", menu.items[0]);
		// The level list reuses the same CandyMenu, so back is sent through the menu's own key
		// handler.
		back(menu, menu::keyPressed);

		choose(2);
		assertEquals("SOUND OFF", menu.items[2]);
		// Select stays on row 2, so a second press toggles the label back to SOUND ON; the
		// selection is then reset for choose.
		menu.keyPressed(game.selectKey);
		assertEquals("SOUND ON", menu.items[2]);
		menu.setSelectedIndex(0, true);

		choose(3);
		assertEquals(11, game.state);
		back(game.textPanel, game.textPanel::keyPressed);

		choose(4);
		assertEquals(13, game.state);
		back(game.textPanel, game.textPanel::keyPressed);

		menu.keyPressed(game.backKey);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof FrozenBubble);
	}
}
