/*
 * Exercises the level list, the help and about screens, saving the sound setting, menu scrolling
 * and removal, HelpScreen word wrapping, and BitmapFont measuring and anchoring. Each test starts
 * from a game already at the main menu and drives it through Emulator helpers or direct key and
 * pointer calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ScreensTest {

	/**
	 * JUnit 4 builds a new instance for each test method, so every test gets its own game at the
	 * menu.
	 */
	private final CandyBalls game = Emulator.menu();

	@Test
	public void levelListIgnoresALockedRowAndPlaysAnUnlockedOne() {
		Emulator.select(game, 1);
		assertEquals(10, game.state);
		assertEquals(5, game.menu.getItemCount());
		// With saveData.level raised to 2, selecting row 2 leaves the list in state 10, while
		// playing row 1 starts the stage with levelIndex 1.
		game.saveData.level = 2;
		Emulator.select(game, 2);
		assertEquals(10, game.state);
		Emulator.play(game, 1);
		assertEquals(12, game.state);
		assertEquals(1, game.stage.levelIndex);
		game.stage.keyPressed(game.backKey);
		assertEquals(1, game.state);

		// A pack built from the text "0\n\n1" gives a level list of only two rows, as asserted
		// below.
		game.levelPack = new LevelPack(game, "0\n\n1".getBytes(), 0);
		game.saveData.level = 5;
		Emulator.select(game, 1);
		assertEquals(2, game.menu.getItemCount());
		// The point is y = 70 + 3 * 27 + 10 = 161. The test expects a press and release there to
		// leave the state at 10 and the selection on row 1.
		game.menu.pointerPressed(160, 70 + 3 * 27 + 10);
		game.menu.pointerReleased(160, 70 + 3 * 27 + 10);
		assertEquals(10, game.state);
		assertEquals(1, game.menu.getSelectedIndex());
	}

	@Test
	public void helpWrapsAndScrollsAndAboutShowsAndBackReturns() {
		HelpScreen text = game.textPanel;
		Emulator.select(game, 3);
		Emulator.waitFor(() -> Emulator.current() == text);
		assertTrue(text.lineCount > 6);
		// Every wrapped help line, trimmed, must fit 270 pixels at font size 12.
		for (int i = 0; i < text.lineCount; i++)
			assertTrue(BitmapFont.stringWidth(text.lines[i].trim(), 12) <= 270);
		text.keyPressed(text.getKeyCode(Canvas.DOWN));
		assertEquals(1, text.firstLine);
		text.keyPressed(text.getKeyCode(Canvas.UP));
		assertEquals(0, text.firstLine);
		text.keyPressed(game.selectKey);
		assertEquals(11, game.state);
		// Without a command listener, select and back leave the state at 11; restoring the game as
		// the listener makes back return to state 1.
		text.setCommandListener(null);
		text.keyPressed(game.selectKey);
		text.keyPressed(game.backKey);
		assertEquals(11, game.state);
		text.setCommandListener(game);
		text.keyPressed(game.backKey);
		assertEquals(1, game.state);

		Emulator.select(game, 4);
		assertEquals(13, game.state);
		assertTrue(text.lineCount >= 2);
		text.keyPressed(game.backKey);
		Emulator.waitFor(() -> Emulator.current() == game.menu);
	}

	@Test
	public void soundSettingIsSavedAndReadBack() {
		Emulator.select(game, 2);
		assertTrue(game.saveData.soundOff);
		assertEquals("SOUND OFF", game.menu.items[2]);
		// A separate SaveData that loads from storage must see the toggled flag, so the setting
		// was written and not only held in memory.
		SaveData saved = new SaveData();
		saved.load();
		assertTrue(saved.soundOff);
		Emulator.select(game, 2);
		saved.load();
		assertFalse(saved.soundOff);
	}

	@Test
	public void menuWindowFollowsTheSelectionAndRemoveItemShifts() {
		CandyMenu shown = game.menu;
		CandyMenu menu = new CandyMenu("T", game);
		// Puts the original menu back as the game's menu; the new menu is only driven directly.
		game.setMenu(shown);
		for (int i = 0; i < 10; i++)
			menu.addItem("I" + i);
		// Ten items show a five-row window, 0 to 4. Selecting 7 scrolls so it is the last visible
		// row (3 to 7), and selecting 1 makes it the first (1 to 5).
		assertEquals(4, menu.lastVisible);
		menu.setSelectedIndex(7, true);
		menu.updateScrollWindow();
		assertEquals(3, menu.firstVisible);
		assertEquals(7, menu.lastVisible);
		menu.setSelectedIndex(1, true);
		menu.updateScrollWindow();
		assertEquals(1, menu.firstVisible);
		assertEquals(5, menu.lastVisible);

		menu.removeItem(0);
		assertEquals("I1", menu.items[0]);
		assertEquals(9, menu.getItemCount());
		menu.setSelectedIndex(8, true);
		menu.updateScrollWindow();
		// Removing the selected last row, index 8, moves the selection up to 7 and clears that
		// slot.
		menu.removeItem(8);
		assertEquals(7, menu.getSelectedIndex());
		assertEquals(null, menu.items[8]);
	}

	@Test
	public void textBreaksAtSpacesInsideALongWordAndAtLineEnds() {
		HelpScreen text = new HelpScreen("T", game);
		text.setText("one two");
		assertEquals(1, text.lineCount);
		String words = "";
		for (int i = 0; i < 20; i++)
			words += "word" + i + " ";
		text.setText(words.trim());
		assertTrue(text.lineCount > 1);
		String joined = "";
		for (int i = 0; i < text.lineCount; i++) {
			assertTrue(text.lines[i].startsWith("word"));
			joined += text.lines[i];
		}
		// The joined lines must equal the words plus one trailing space, so wrapping keeps each
		// space and adds one at the end.
		assertEquals(words, joined);

		String word = "";
		for (int i = 0; i < 60; i++)
			word += "x";
		// A 60-character word with no spaces still splits into two lines, the first within 270
		// pixels.
		text.setText(word);
		assertEquals(2, text.lineCount);
		assertTrue(BitmapFont.stringWidth(text.lines[0], 12) <= 270);
		assertEquals(word + " ", text.lines[0] + text.lines[1]);

		// The CR LF pair is expected to yield an empty line between "ab" and "cd ".
		text.setText("ab\r\ncd");
		assertEquals(3, text.lineCount);
		assertEquals("", text.lines[1]);
		assertEquals("cd ", text.lines[2]);
	}

	@Test
	public void bitmapFontMeasuresAndAnchors() {
		assertEquals(4, BitmapFont.charWidth(' ', 12));
		assertEquals(8, BitmapFont.charWidth('\t', 12));
		// An unsupported size (13) and an unsupported character both measure 0.
		assertEquals(0, BitmapFont.charWidth('A', 13));
		assertEquals(0, BitmapFont.charWidth('\u00e9', 12));
		assertEquals(9, BitmapFont.charWidth('0', 20));
		assertEquals(8 + 8, BitmapFont.stringWidth("AB", 12));

		// "00" at size 20 is 18 wide and draws 14 rows; each anchor moves its box from (50, 30).
		int[][] boxes = { { Graphics.RIGHT | Graphics.BOTTOM, 32, 10 }, { Graphics.HCENTER | Graphics.TOP, 41, 30 },
				{ Graphics.LEFT | Graphics.VCENTER, 50, 20 } };
		Image image = Image.createImage(100, 60);
		Graphics g = image.getGraphics();
		for (int i = 0; i < boxes.length; i++) {
			g.setColor(0);
			g.fillRect(0, 0, 100, 60);
			// For HCENTER the box's left edge is 50 - 18 / 2 = 41.
			BitmapFont.drawAligned(g, "00", 50, 30, boxes[i][0], 20, 2);
			int left = boxes[i][1];
			int top = boxes[i][2];
			// The corners of the 18 by 14 box must be white, and the pixels just left of it, right
			// of it and below it must not.
			assertTrue(white(image, left, top) && white(image, left + 17, top + 13));
			assertFalse(white(image, left - 1, top) || white(image, left + 18, top) || white(image, left, top + 14));
		}
	}

	private static boolean white(Image image, int x, int y) {
		return Emulator.pixel(image, x, y) == 0xffffff;
	}
}
