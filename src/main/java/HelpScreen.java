/*
 * Canvas that word-wraps a text into lines with the bitmap font and shows a scrolling window of
 * them with a scrollbar, a corner image and a BACK label. setText fills lines, lineCount and
 * totalLines and resets firstLine. paint draws from firstLine and records visibleEnd, and
 * keyPressed moves firstLine against visibleEnd and repaints. When game.state is 13, an about
 * image on a white box replaces the text rows, and the title and scrollbar are skipped. showNotify
 * loads the images and releaseImages drops them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpScreen extends Canvas {

	String title;
	String noDataText = "No Data ";
	/**
	 * Room for five lines at the start; ensureCapacity grows it by five whenever lineCount reaches
	 * its length.
	 */
	String[] lines = { null, null, null, null, null };
	int lineCount;
	int firstLine;
	int totalLines;
	/**
	 * Index just past the last row drawn by the latest paint; keyPressed compares it with
	 * totalLines before scrolling down.
	 */
	int visibleEnd;
	int areaWidth;
	int areaHeight;
	int textPadding = 6;
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	int screenHeight = getHeight();
	int screenWidth = getWidth();
	int rowHeight = screenHeight / 21;
	int fontHeight = font.getHeight();
	Command okCommand;
	Command backCommand;
	CommandListener commandListener;
	Image backgroundImage;
	Image lineImage;
	Image nameImage;
	Image aboutImage;
	Image cornerImage;
	Image downImage;
	int listEndY; // drawing position after the last list row

	
	int  marginLeft = 20,marginTop=20;
	int  areaImageX = 50,areaImageY = 75;
	int  	namelineX = 296,nameImageX = 100;
	
	int scrollGap=10;
	int contentY = 70;
	int  backY=220,backX=265;
	int  backsize=20;	
	int softButtonOffset = 24; // 底部软键栏距离屏幕底部的偏移
	int  bottomControlX = 250;	
	int scrollHeight,thumbX,thumbHeight,thumbY;
	int fontSize = 12;
	
	
	
	// /////////
	int frameX = 23;
	int frameY = 73;
	int frameWidth = 273;
	int frameHeight = 150;
	int startY = 65;// 起始Y坐标
	int titleOffset = 0;
	int textAnchor = 17;
	int textAlign = 0;
	int scrollStep = 6;
	int contentX = 70;
	int arrowGap = 6;
	int arrowOffsetY = -18;
	int arrowWidth = 25;
	int arrowHeight = 7;
	int textX;
	int listBottom;
	int backAreaWidth = 90;
	int backAreaHeight = 20;
	
	
	int titleY;
	int pointerX,pointerY;
	boolean pointerPressed;
	int sideBackX,sideBackY,sideBackSize,sideControlX;
	int altTextX,altContentY,altLineX,altNameX;
	int narrowFrameWidth,narrowFrameHeight,altLineStep,narrowBackY;
	int wideFrameY,wideFrameWidth,wideFrameHeight;
	int textStartX;
	
	public void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;
		pointerPressed = true;
		// A tap within 90 pixels of the right edge and 20 of the bottom acts as key -7, which
		// keyPressed treats as back. On a 240 by 320 area that is x >= 150 and y >= 300.
		if (pointerX >= areaWidth - backAreaWidth && pointerY >= areaHeight - backAreaHeight)
			keyPressed(-7);
	}

	public void pointerDragged(int x, int y) {
		// pointerY stays at the press point, so each drag event more than 20 pixels above it sends
		// -2 again, and each one more than 20 below sends -1. Their direction comes from
		// getGameAction.
		if (pointerY - y > 20) {
			pointerPressed = false;
			keyPressed(-2);
		} else if (y - pointerY > 20) {
			pointerPressed = false;
			keyPressed(-1);
		}
	}

	public HelpScreen(String s, CandyBalls c) {
		title = s;
		// game must be set before setText or paint, which read its screen width and state.
		game = c;
		game.setCurrentCanvas(this);
		areaWidth = game.screenWidth;
		areaHeight = game.screenHeight;
		resetLayout();
	}

	public void setTitle(String n) {
		title = n;
	}

	public void loadImages() {
		// The first image that fails stops the rest, leaving them null; paint draws the header
		// only when backgroundImage and nameImage are both loaded.
		try {
			backgroundImage = Image.createImage("/image/menuback.jpg");
			lineImage = Image.createImage("/line1.jpg");
			nameImage = Image.createImage("/name.png");
			aboutImage = Image.createImage("/aboutus.png");
			cornerImage = Image.createImage("/cornerbtn.png");
			downImage = Image.createImage("/down.png");
		} catch (Exception e) {}

	}

	public void resetLayout() {
		// Runs from the constructor and showNotify, so these values override the field
		// initializers; for example, startY 65 becomes 100.
		titleY = 80;
		startY = 100;
		listBottom = 240;
		textX = 27;
		narrowBackY = 215;
		wideFrameY = 95;
		wideFrameWidth = 215;
		wideFrameHeight = 250;
		altTextX = 74;
		altContentY = 158;
		altLineX = 160;
		altNameX = 100;
		narrowFrameWidth = 120;
		narrowFrameHeight = 200;
		altLineStep = 24;
		sideBackX = 235;
		sideBackY = 310;
		sideBackSize = 15;
		sideControlX = 9;
		textStartX = 40;
		fontSize = 12;
		scrollHeight = 110;
		thumbY = 100;
		thumbX = 293;
		thumbHeight = 15;
	}


	/**
	 * Anchor 20 is TOP|LEFT. Rows are drawn while y + lineStep <
	 * listBottom: with startY 100, lineStep 20 and listBottom 240, that gives six rows, at y = 100
	 * to 200.
	 */
	public void paint(Graphics g) {
		CandyBalls.beginPaint();
		// Any exception ends this paint where it occurs and is discarded.
		try {
			int rows = 0;

			if (backgroundImage != null && nameImage != null) {
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(nameImage, nameImageX, 0, 0);
				g.drawImage(lineImage,0, 0, 0);
				g.drawImage(lineImage,namelineX, 0, 0);
			}
			
			// State 13 paints a white 273 by 150 box at (23, 73) behind the about image.
			if(game.state ==13){
				g.setColor(255,255,255);
				g.fillRect(frameX,frameY,frameWidth,frameHeight);
			}
			

			if (title != null) {
				if(game.state!=13){
					// Centres the title: a 240 wide screen and a 100 wide title give dx 70.
					int dx = (game.screenWidth - BitmapFont.stringWidth(title,fontSize)) / 2;
					BitmapFont.drawAligned(g, title, dx, titleY, 20,fontSize,0);
				}
				g.setColor(0,0,0);
			}
			g.setFont(font);
			int line = firstLine;
			int y = startY;
			// lineCount is 0 only before setText has run, since setText always ends with at least
			// one line.
			if (lineCount == 0) {
				g.setColor(0, 0, 0);
				g.drawString(noDataText,(areaWidth - font.stringWidth(noDataText)) / 2,y + textPadding / 2, Graphics.TOP | Graphics.LEFT);
			} else {
				//linecount等于1时，不支持分页
				if (lineCount == 1) {
					// A single line is centred with the system font instead of the bitmap font,
					// and visibleEnd is left as it was.
					g.drawString(lines[0], areaWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
				} else {
					g.setColor(0, 0, 0);
					for (line = firstLine; line < lineCount
							&& y + lineStep < listBottom; line++) {
						
						// The about image goes to one fixed spot on every pass, so it shows as one
						// image however many lines there are.
						if (game.state == 13) {
							 if (aboutImage != null)  {
								g.drawImage(aboutImage,
										areaImageX, areaImageY, 0); 
							}
						} else {
							BitmapFont.drawAligned(g, lines[line], textX, y, 20,fontSize,0);
						}
						// The corner image and BACK label are redrawn on every row pass at fixed
						// positions, so they appear only when at least one row is drawn.
						g.drawImage(cornerImage, bottomControlX ,
								game.screenHeight - softButtonOffset, 0);
						BitmapFont.drawAligned(g, backText, backX, backY, 20,
								backsize,2);
						y += lineStep;
						rows++;
					}
					// line is the first line not drawn, or lineCount when the end was reached.
					visibleEnd = line;
					
				}
			}

			listEndY = y;

			if (game.state != 13) {
				drawScrollbar(g, thumbX, thumbY, scrollHeight, lineCount, rows,
						firstLine, visibleEnd, 0, thumbHeight);
			}
			g.setColor(0, 0, 0);
			if (okCommand != null) {
			}
			if (backCommand != null) {
			}
		} catch (Exception e) {
		}

	}

	String backText = "BACK ";
	int lineStep = 20;
	
	public void drawScrollbar(Graphics g, int dx, int y,
			int regionHeight, int lineCount, int num,
			int firstLine, int visibleEnd, int lineOffset,
			int boxHeight) {
		try {
			// The thumb travels regionHeight - boxHeight pixels over the lineCount - num lines
			// that do not fit. With 110 - 15 = 95, 10 lines, 6 shown and firstLine 2, ty = 95 * 2
			// / 4 = 47.
			int tHeight = regionHeight - boxHeight;
			int ty = 0;
			int eachLine = lineCount - num;
			// Nothing is drawn when every line fits.
			if (eachLine > 0) {
				ty = tHeight * firstLine / eachLine;
				// Pins the thumb to the bottom when visibleEnd is the last line index and fewer
				// than num lines lie past lineOffset.
				if ((visibleEnd - lineOffset) < num
						&& visibleEnd == lineCount - 1) {
					ty = tHeight;
				}

				// 绘制滚动条
				g.setColor(242, 213, 143);
				// Light track with a dark outline, then the dark thumb inset by one pixel.
				g.fillRect(dx - 2, y, 6, regionHeight);
				g.setColor(46, 19, 2);
				g.drawRect(dx - 2, y, 6, regionHeight);
				g.fillRect(dx - 1, y + ty + 1, 5, boxHeight - 1);
			}

		} catch (Exception e) {
			System.out.println("in scrollbar");
			e.printStackTrace();
		}
	}

	public void removeCommand(Command c) {
		// Clears a slot only when c is the same object stored there.
		if (c == okCommand) {
			okCommand = null;
		} else if (c == backCommand) {
			backCommand = null;
		}
	}

	public void addCommand(Command c) {
		int type = c.getCommandType();
		// Commands go into two local slots, not to the platform. BACK, CANCEL and EXIT take the
		// back slot and every other type takes the OK slot, each replacing the earlier one.
		if ((type == Command.BACK) || (type == Command.CANCEL)
				|| (type == Command.EXIT)) {
			backCommand = c;
		} else {
			okCommand = c;
		}
	}

	public void setCommandListener(CommandListener list) {
		// keyPressed calls this listener itself.
		commandListener = list;
	}

	public void setText(String newText) {
		// width indexes the first character not yet copied into lines[lineCount], p1 is the pixel
		// width of those pending characters, and lineW is the width of what the current line
		// already holds.
		int width = 0;
		int p1 = 0;
		int lineW = 0;
		// Wrap width: a 240 wide screen, an M 10 pixels wide and textStartX 40 give 190.
		int stdWidth = game.screenWidth - BitmapFont.stringWidth("M",fontSize) - textStartX;
		firstLine = 0;
		lineCount = 0;
		lines[lineCount] = "";
		String word = "";
		boolean spaceSeen = false;
		// The added space makes the space branch flush the final word; a null text becomes the
		// string "null".
		char[] chars = (new StringBuffer()).append(newText).append(" ").toString().toCharArray();
		 
		System.out.println("stdWidth : "+ stdWidth+" "+textStartX +" "+BitmapFont.stringWidth("M",fontSize));
		for (int i = 0; i < chars.length; i++) {
			p1 += BitmapFont.charWidth(chars[i],fontSize);
			// A line break flushes the pending characters and starts a new empty line.
			if (chars[i] == '\r' || chars[i] == '\n') {
				lines[lineCount] = (new StringBuffer()).append(lines[lineCount]).append(new String(chars, width, i - width)).toString();
				lineCount++;
				ensureCapacity(lineCount);
				lines[lineCount] = "";
				lineW = 0;
				p1 = 0;
				width = i + 1;
			} else if (chars[i] == ' ') {
				lines[lineCount] = (new StringBuffer()).append(lines[lineCount]).append(new String(chars, width, i - width)).append(" ").toString();
				p1 = 0;
				lineW = BitmapFont.stringWidth(lines[lineCount],fontSize);
				width = i + 1;
				spaceSeen = true;
			} else if (p1 + lineW > stdWidth) {
				// With a break point, the pending word, minus the current character, moves to a
				// new line, and the previous line keeps its trailing space.
				if (spaceSeen) {
					// 在上一个空格处换行
					lineCount++;
					ensureCapacity(lineCount);
					lines[lineCount] = new String(chars, width, i - width);
					spaceSeen = false;
				} else {
					
					// With no break point, the pending characters are cut off here and the next
					// line starts empty.
					lines[lineCount] = (new StringBuffer()).append(lines[lineCount]).append(new String(chars, width, i - width)).toString();
					lineCount++;
					ensureCapacity(lineCount);
					lines[lineCount] = "";
				}
				// The current character becomes the first pending character of the new line.
				p1 = BitmapFont.charWidth(chars[i],fontSize);
				lineW = BitmapFont.stringWidth(lines[lineCount],fontSize);
				width = i;
			}
		}

		// Turns the index of the last line into a count.
		lineCount++;
		ensureCapacity(lineCount);
		totalLines = lineCount;
	}

	/**
	 * Called after every lineCount increment, so lines[lineCount] stays in range.
	 */
	void ensureCapacity(int n) {
		// n grows by one between calls, so an equality test catches each time it reaches the end.
		if (n == lines.length) {
			String newLines[] = new String[lines.length + 5];
			System.arraycopy(lines, 0, newLines, 0, lines.length);
			lines = null;
			lines = newLines;
			System.gc();
		}
	}

	/**
	 * DOWN scrolls only while lines remain past visibleEnd from the last paint. A soft key plays the
	 * click and sends its command only when both the command and the listener are set.
	 */
	public void keyPressed(int key) {
		// Scrolling and the command checks are separate, so one key can do both.
		if (getGameAction(key) == DOWN) {
			if (totalLines > visibleEnd) {
				firstLine++;
			}
		} else if (getGameAction(key) == UP) {
			if (firstLine > 0) {
				firstLine--;
			}
		}

		if (key == game.selectKey || key == -6)
		{
			if (okCommand != null && commandListener != null) {
				game.audio.playSound(3);
				commandListener.commandAction(okCommand, this);
			}
		}
		if (key == game.backKey || key == -7)
		{
			if (backCommand != null && commandListener != null) {
				game.audio.playSound(3);
				commandListener.commandAction(backCommand, this);
			}
		}

		// Always repaints, so paint recomputes visibleEnd for the next DOWN press.
		repaint();

	}

	public void showNotify() {
		// Each time the screen is shown, audio stops and the layout and images are restored,
		// undoing releaseImages.
		game.audio.stopAll();
		resetLayout();
		loadImages();
	}

	public void hideNotify() {
		System.gc();
	}

	public void releaseImages() {
		// Clears every image reference; showNotify loads them again.
		backgroundImage = null;
		nameImage = null;
		lineImage = null;
		aboutImage = null;
		cornerImage = null;
		downImage = null;
		System.gc();
	}

	CandyBalls game;

}
