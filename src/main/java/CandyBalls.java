import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The game's controller: holds the screens, the saved progress, the sound and the level pack, and
 * switches between the modes. Modes: 1 main menu, 10 level list, 11 help, 12 playing, 13 about.
 */
public class CandyBalls implements CommandListener, Runnable {

	static final String HELP_TEXT = "Aim the launcher with LEFT and RIGHT and shoot with FIRE or UP. "
			+ "On a touch screen, touch where the ball should go.\n"
			+ "Three or more balls of one colour burst, and the balls left hanging fall. "
			+ "Every eighth shot lowers the ceiling; a ball at the bottom ends the game. "
			+ "Clear the board to reach the next level. Either soft key returns to the menu.";
	static final String ABOUT_TEXT = "A bubble shooter for MIDP 2.0 phones.\nIts pictures are plain placeholders.";

	private static boolean fontLoaded;

	int screenWidth = 320;
	int screenHeight = 240;
	int selectKey = -6;
	int backKey = -7;
	int state;
	int levelIndex;
	SaveData saveData;
	ScoreKeeper audio;
	LevelPack levelPack;
	GameScreen2 stage;
	HelpScreen textPanel;
	CandyMenu menu;
	Canvas currentCanvas;

	private final Display display;
	private final IntroCanvas intro;
	private int soundPlaying = -1;
	private final Command selectCommand = new Command("SELECT", Command.OK, 1);
	private final Command exitCommand = new Command("EXIT", Command.EXIT, 1);
	private final Command backCommand = new Command("BACK", Command.BACK, 1);

	public CandyBalls(FrozenBubble midlet) {
		display = Display.getDisplay(midlet);
		saveData = new SaveData();
		saveData.load();
		audio = new ScoreKeeper(this);
		// saveData.level counts the levels reached from 1 and levelIndex counts from 0, so a saved
		// level 4 starts at index 3.
		levelIndex = saveData.level - 1;
		ByteArrayOutputStream levels = new ByteArrayOutputStream();
		try {
			// A missing resource or a read failure leaves the pack with the bytes copied so far,
			// possibly none.
			InputStream in = getClass().getResourceAsStream("/levels.txt");
			byte[] buffer = new byte[512];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer))
				levels.write(buffer, 0, n);
			in.close();
		} catch (Exception e) {
		}
		levelPack = new LevelPack(this, levels.toByteArray(), levelIndex);
		stage = new GameScreen2(this);
		textPanel = new HelpScreen("HELP", this);
		textPanel.addCommand(backCommand);
		textPanel.setCommandListener(this);
		new CandyMenu("MENU", this);
		menu.setCommandListener(this);
		// Created last, so the intro is the current canvas that the MIDlet shows first.
		intro = new IntroCanvas(this);
		new Thread(this).start();
	}

	/**
	 * The intro's thread starts when the intro is first shown; once it has run, the splash follows.
	 */
	public void run() {
		try {
			// Polls every 50 ms until the intro's thread exists, then waits for it to end; an
			// interrupt goes straight to the splash.
			while (!intro.running)
				Thread.sleep(50);
			intro.thread.join();
		} catch (InterruptedException e) {
		}
		show(new SplashCanvas(this));
	}

	/**
	 * Loads the bitmap font before the first paint that may draw with it.
	 */
	static void beginPaint() {
		// The flag is set before loading, so the font is loaded at most once, even if that load
		// fails.
		if (!fontLoaded) {
			fontLoaded = true;
			BitmapFont.loadFontData();
		}
	}

	/**
	 * Each screen registers here as it is created; it is laid out for the whole 320x240 screen.
	 */
	void setCurrentCanvas(Canvas canvas) {
		canvas.setFullScreenMode(true);
		currentCanvas = canvas;
	}

	void setMenu(CandyMenu candyMenu) {
		candyMenu.setFullScreenMode(true);
		menu = candyMenu;
	}

	private void show(Canvas canvas) {
		currentCanvas = canvas;
		display.setCurrent(canvas);
	}

	void prepareMode(int mode) {
		if (mode == 1 || mode == 10) {
			while (menu.getItemCount() > 0)
				menu.removeItem(0);
			if (mode == 1) {
				menu.addItem("START");
				menu.addItem("LEVELS");
				menu.addItem(saveData.soundOff ? "SOUND OFF" : "SOUND ON");
				menu.addItem("HELP");
				menu.addItem("ABOUT");
				menu.addCommand(exitCommand);
				menu.setSelectedIndex(0, true);
			} else {
				// One row per level: the pack's levels are the indices where getLevel finds one.
				for (int i = 0;; i++) {
					levelPack.setLevelIndex(i);
					// No upper bound: the first index where getLevel gives null ends the list.
					if (levelPack.getLevel() == null)
						break;
					menu.addItem("LEVEL " + (i + 1));
				}
				// The scan left the pack past its last level; this puts it back on the current
				// one.
				levelPack.setLevelIndex(levelIndex);
				menu.addCommand(backCommand);
				menu.setSelectedIndex(levelIndex, true);
			}
			menu.addCommand(selectCommand);
			menu.updateScrollWindow();
		} else if (mode == 12) {
			stage.levelIndex = levelIndex;
			stage.reset();
		} else {
			// Any mode other than 1, 10 and 12 counts as a text screen, and only 11 gets the help.
			textPanel.setTitle(mode == 11 ? "HELP" : "ABOUT");
			textPanel.setText(mode == 11 ? HELP_TEXT : ABOUT_TEXT);
		}
	}

	void setMode(int mode) {
		state = mode;
		if (mode == 12)
			show(stage);
		else if (mode == 11 || mode == 13)
			show(textPanel);
		else
			show(menu);
	}

	void open(int mode) {
		prepareMode(mode);
		setMode(mode);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == exitCommand) {
			FrozenBubble.quit();
		} else if (command == backCommand) {
			open(1);
		} else if (command == selectCommand) {
			int row = menu.getSelectedIndex();
			if (state == 10) {
				levelIndex = row;
				open(12);
			} else if (row == 0) {
				open(12);
			} else if (row == 1) {
				open(10);
			} else if (row == 2) {
				saveData.soundOff = !saveData.soundOff;
				saveData.saveFlags();
				// Rebuilding relabels the sound row but selects row 0, so the cursor is put back
				// on it.
				prepareMode(1);
				menu.setSelectedIndex(2, true);
			} else if (row == 3) {
				open(11);
			} else if (row == 4) {
				open(13);
			}
		}
	}

	/**
	 * Starts clip n unless it is the one already playing.
	 */
	void playSound(int n) {
		// Asking again for the clip already playing does not restart it.
		if (soundPlaying != n) {
			soundPlaying = n;
			audio.playSound(n);
		}
	}

	void stopSound(int n) {
		if (soundPlaying == n) {
			soundPlaying = -1;
			audio.stopAll();
		}
	}

	void release() {
		stage.release();
		audio.stopAll();
	}
}
