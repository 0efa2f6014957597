/*
 * Shows a vertical list menu on a Canvas, drawn with BitmapFont over an animated background, and
 * forwards select and back through a CommandListener in the way a standard List does. The items
 * array and the inclusive window firstVisible..lastVisible are shared by the key, pointer and
 * paint code, and updateScrollWindow keeps that window around selectedIndex. showNotify frees game
 * images, loads the menu images and wakes a worker thread that repaints about every 30 ms and
 * plays or stops sound 1 by game.state; hideNotify parks it. Select is ignored until the list has
 * slid in, and in game.state 10 rows at or past saveData.level are locked.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CandyMenu extends Canvas implements Runnable{

	public int screenWidth;

	public int screenHeight;
	/**
	 * items is sized from this once, when the object is built, so it bounds how many items addItem
	 * can hold.
	 */
	public int maxItems = 202;

	Thread worker;
	CommandListener listener;
	String title;
	int itemCount = 0;
	int selectedIndex = 0;
	int anchor = 20;// TOP | LEFT
	String[] items = new String[maxItems];
	/**
	 * First and last item indexes on screen, inclusive; drawItems draws exactly these rows.
	 */
	int firstVisible = 0;
	int lastVisible = 0;
	Command primaryCommand;
	Command secondaryCommand;
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * Rows in the window; both the scroll window and the scrollbar proportions use it.
	 */
	int visibleRows = 5;
	Image backgroundImage=null;
	Image titleImage=null;
	Image lineImage1=null;
	Image lineImage2=null;
	Image lineImage3=null;
	Image lineImage4=null;
	
	Image selectionImage=null;
	Image ballImage=null;
	Image star1Image=null;
	Image star2Image=null;
	Image star3Image=null;
	
	boolean visible;
	short softKeyCode=15;
	public short menuFlags=0;
	GameRandom tracker=new GameRandom();
	public int selectionOffset=0;	
	public int lineFrame=0;
	/**
	 * The logo starts above the screen and drawLogo moves it down 5 px per frame, reaching 0 after
	 * 40 frames.
	 */
	int logoY=-200;
	public boolean touchEnabled=true;
	/**
	 * Stays false until the slide-in finishes; select and the left soft-key tap check it, back
	 * does not.
	 */
	public boolean commandEnabled=false;
	
	//menu list dimension;
	
	int listTop=70;
	int listWidth=320;
	
	int rowPaddingTop=5;

	/**
	 * Extra y added to every row; drawItems lowers it by 10 per frame until 0, when commands are
	 * enabled.
	 */
	int slideOffset=200;
	
	int menuSpacing=20;
	
	
	int leftButtonX=30;
	int buttonYOffset=24;
	int rightButtonX=284;
	int leftLabelX=3;

	int rightLabelMargin=15;
	int bottomBarHeight=35;
	int rowHeight=27;
	int textOffsetY=10;
	int leftButtonWidth=90;
	int rightButtonWidth=90;
	
	int bottomMargin=20;
	int scrollbarX=280;
	
	//scrollbar
	int scrollTop=80;
	int scrollHeight=115;
	int scrollbarWidth=20;;
	int fontSize=20;
	
	int titleY=108;
	int topLeftAnchor=17;
	int topLeftAnchorAlt=17;
	
	int spareY=220;
	int spareAnchor=17;
	
	int detailY=186;
	int centerY=150;

	int highlightPadding=5;
	
	int labelHeight=23;
	int labelHeightAlt=23;
	
	int commandLabelY=220;//command labels
		
	int backgroundRightX=296;
	
	int logoX=100;
	
	int offsetCounter=0;
	int midX=150;
	int midY=150;
	int menuWidth=120;
	int menuGap=40;
	int columnCount=3;
	
	int lockX=220;
	int lockYOffset=5;


	CandyBalls game;
	int pointerX;
	int pointerY;
	boolean pressed;
	Image cornerButtonImage;
	Image selectButtonImage;
	Image lockImage;

	boolean loaded=false;
	boolean active=true;

	public void updateScrollWindow()
	{
		// Example with visibleRows 5 and window 0..4: moving to 5 gives 1..5, and wrapping from 0
		// up to item 9 of 10 gives 5..9.
		if(selectedIndex < firstVisible)
		{
			firstVisible = selectedIndex;
			lastVisible = (firstVisible+visibleRows)-1;
		} else
		if(selectedIndex > lastVisible)
		{
			lastVisible = selectedIndex;
			firstVisible = (lastVisible-visibleRows)+1;
		} else
		if((lastVisible - firstVisible) < (visibleRows-1))
			firstVisible--;
		// With no items the window ends as 0..-1, so drawItems draws nothing.
		if(lastVisible >= itemCount)
			lastVisible = itemCount - 1;
		if(firstVisible < 0)
			firstVisible = 0;
	}

	public void keyPressed(int xkeyCode)
	{
	
		switch(getGameAction(xkeyCode))
		{
		case UP:
			if(itemCount > 0)
			{
				// Java % keeps the sign, so itemCount is added before the second %: from 0 with 4
				// items, (-1 % 4 + 4) % 4 = 3, wrapping to the last item.
				selectedIndex = ((selectedIndex - 1) % itemCount + itemCount) % itemCount;
				updateScrollWindow();
				repaint();
			}
			break;

		case DOWN:
			if(itemCount > 0)
			{
				selectedIndex = (selectedIndex + 1) % itemCount;
				updateScrollWindow();
				repaint();
			}
			break;
		}
		// Select comes from game.selectKey, the FIRE game action or the left soft key -6; commands run
		// only once the slide-in has set commandEnabled.
		if(xkeyCode == game.selectKey || getGameAction(xkeyCode) == FIRE ||
			xkeyCode == -6)
			if(game.state == 10)
			{
				// In state 10 a row is chosen only when its index is below saveData.level, so
				// locked rows draw a lock but ignore select.
				if(selectedIndex < game.saveData.level)
				{
					if((primaryCommand != null) && (listener != null) && commandEnabled)
					{
						listener.commandAction(primaryCommand, this);
					}
				}
			}else
			{
				if((primaryCommand != null) && (listener != null) && commandEnabled)
				{
					listener.commandAction(primaryCommand, this);
				}
			}
			
		// Back does not check commandEnabled, so it works during the slide-in.
		if(((xkeyCode == game.backKey) || (xkeyCode == -7))
			&&
			(secondaryCommand != null) && (listener != null))
		{
         listener.commandAction(secondaryCommand, this);

		}
	}

	public CandyMenu(String xtitle, CandyBalls xgame)
	{
		game=xgame;
		// Registers with the game before copying its screen size; the layout fields keep their
		// defaults.
		game.setMenu(this);
		screenWidth=game.screenWidth;
		screenHeight=game.screenHeight;
		title = xtitle;
	}

	public void pointerPressed(int x, int y)
	{
		pointerX = x;
		pointerY = y;
		// pressed lets the matching release pick a row; a drag of over 50 px clears it.
		pressed = true;
		System.out.println("Amenu x =" + "pointerPressed : " + x + " " + y);
		// Taps in the bottom bar act as soft keys: the left corner sends -6 once commands are
		// enabled, the right corner sends -7.
		if(pointerX>=1 && pointerX<=leftButtonWidth&&
			pointerY>=screenHeight-bottomBarHeight&& commandEnabled){
			keyPressed(-6);
		}
		if(pointerX>=screenWidth-rightButtonWidth&&pointerY>=(screenHeight-bottomBarHeight)){
			keyPressed(-7);
		}
	}

	public void keyRepeated(int keyCode)
	{
		keyPressed(keyCode);
	}

	/**
	 * Each drag of over 50 px inside the list, from the press or the last step, moves the selection
	 * one step and clears pressed, so the release that follows does not also pick a row.
	 */
	public void pointerDragged(int px, int py)
	{
		if(py<=listTop || py >=screenHeight-bottomMargin)
			return;
		if(pointerY-py>50){
			pressed = false;
			pointerY = py;
			keyPressed(-2);
		}else
		if(py-pointerY>50){
			pressed = false;	
			pointerY = py;
			keyPressed(-1);
		}
	}

	public void pointerReleased(int px, int py)
	{
		if(pressed&&py>listTop && py<screenHeight-bottomBarHeight &&(touchEnabled)){
			pressed = false;
			System.out.println("Amenu pointerReleased" + " x : " + px + " " + py);
			// Rows are rowHeight apart from listTop: with 70 and 27, y = 130 gives row (130 - 70)
			// / 27 = 2, item firstVisible + 2.
			int row = (py - listTop) / rowHeight;
			// A tap below the last item selects nothing.
			if(firstVisible + row >= itemCount)
				return;
			// The row is selected even before the slide-in ends; only the command waits for
			// commandEnabled.
			selectedIndex = firstVisible + row;
			if(commandEnabled)
				keyPressed(-6);
		}
	}

	public void run()
	{
		Thread thread = Thread.currentThread();
		// Runs until worker points at another thread or null; each visible pass syncs sound with
		// the state, repaints and waits 30 ms.
		while(thread == worker) 
			if(visible)
			{
				// Sound 1 plays only in states 1 and 10 with sound on; in every other case it is
				// stopped.
				if((game.state != 1 && game.state != 10) || game.saveData.soundOff)
				{
					game.stopSound(1);
				} else
				{
					game.playSound(1);
				}
				repaint();
				try
				{
					synchronized(this)
					{
						wait(30L);
					}
				}
				catch(Exception exception1) { }
			} else
			{
				try
				{
					synchronized(this)
					{
						// visible is checked again under the lock, so a showNotify that has
						// already set it does not leave the thread waiting, and its notify wakes a
						// thread that is.
						if(!visible)
							wait();
					}
				}
				catch(Exception exception2) { }
			}

	}

	public void showNotify()
	{
		// Stops the game stage and drops the text panel images before loading the menu set, so
		// both sets are not held at once.
		game.stage.stop();
		game.textPanel.releaseImages();
		loaded=false;
		loadImages();
		try{
			// Only one worker is started; later shows just set visible and notify it.
			if(worker == null)
			{
				worker = new Thread(this);
				worker.start();
			}
		}catch(Exception e)
		{
		}
		visible = true;
		try
		{
			synchronized(this)
			{
				notify();
			}
		}
		catch(Exception e)
		{
		}
	
	}

	public void hideNotify()
	{
		// Stops sounds 5 and 1 and clears visible so run parks in wait(); images stay loaded until
		// releaseImages.
		game.stopSound(5);
		game.stopSound(1);
		System.gc();
		visible = false;
	}
	
	public void loadImages()
	{
		// All images load in one try, so the first failure leaves that image and all after it
		// null; paint's catch swallows any exception that follows.
		try
		{
			backgroundImage=Image.createImage("/image/menuback.jpg");	
			titleImage=Image.createImage("/name.png");
			lineImage1=Image.createImage("/line1.jpg");	
			lineImage2=Image.createImage("/line2.jpg");	
			lineImage3=Image.createImage("/line3.jpg");	
			lineImage4=Image.createImage("/line4.jpg");		
			cornerButtonImage=Image.createImage("/cornerbtn.png");			
			selectButtonImage=Image.createImage("/selectbtn.png");	
			lockImage=Image.createImage("/lock.png");		
			selectionImage=Image.createImage("/selection.png");
			ballImage=Image.createImage("/ball.png");
			star1Image=Image.createImage("/star_1.png");
			star2Image=Image.createImage("/star_2.png");
			star3Image=Image.createImage("/star_3.png");
		}catch (Exception ex) { }
	}
	public void releaseImages()
	{
		backgroundImage=null;
		titleImage=null;
		lineImage1=null;
		lineImage2=null;
		lineImage3=null;
		lineImage4=null;
		ballImage=null;
		selectionImage=null;
		cornerButtonImage=null;
		selectButtonImage=null;
		star1Image=null;
		star2Image=null;
		star3Image=null;
		System.gc();
	}

	public void paint(Graphics g)
	{
		CandyBalls.beginPaint();
		g.setFont(font);
		try{
		int firstRow = 0;
		// Without a background the screen is filled with a solid colour and the logo and line
		// animation are skipped.
		if(backgroundImage!=null){
			g.drawImage(backgroundImage, 0, 0, anchor);
			drawLogo(g);
			drawLineAnimation(g);
		}else{
			g.setColor(198,0,231);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}

		g.setColor(255, 255, 255);
		if(itemCount > 0)
			drawItems(g, firstRow);
		g.setColor(255, 255, 255);
		// The scrollbar itself draws only when there are more items than visibleRows.
		drawScrollbar(g, scrollbarX, scrollTop, scrollHeight, itemCount, visibleRows, firstVisible, lastVisible, selectedIndex, scrollbarWidth);
		if(primaryCommand != null){
			g.drawImage(cornerButtonImage, leftButtonX, (game.screenHeight-buttonYOffset), 17);
			// Anchor 0 leaves the position as given; the right label is placed so its end sits
			// rightLabelMargin px from the screen edge.
			BitmapFont.drawAligned(g, primaryCommand.getLabel(), leftLabelX, commandLabelY, 0, fontSize, 2);
		}			
		if(secondaryCommand != null){
			g.drawImage(cornerButtonImage, (rightButtonX), (game.screenHeight-buttonYOffset), 17);
			BitmapFont.drawAligned(g, secondaryCommand.getLabel(), game.screenWidth-BitmapFont.stringWidth(secondaryCommand.getLabel(), fontSize)-rightLabelMargin, commandLabelY, 0, fontSize, 2);
		}
		}catch (Exception e) { 
		}
	}

	public void removeCommand(Command cmd)
	{
		if(cmd == primaryCommand)
			primaryCommand = null;
		else
		if(cmd == secondaryCommand)
			secondaryCommand = null;
	}

	/**
	 * BACK, CANCEL and EXIT go to the right soft key; any other type replaces the left one.
	 */
	public void addCommand(Command cmd)
	{
		int cmdType = cmd.getCommandType();
		if((cmdType == Command.BACK) || (cmdType == Command.CANCEL) || (cmdType == Command.EXIT))
			secondaryCommand = cmd;
		else
			primaryCommand = cmd;
	}

	public void setCommandListener(CommandListener l)
	{
		listener = l;
	}

	public void addItem(String item)
	{
		// items holds maxItems entries, so at most 202 items fit.
		items[itemCount] = item;
		itemCount++;
		// The window grows by one row per added item until it holds visibleRows rows.
		if(((lastVisible - firstVisible) < (visibleRows-1)) && (lastVisible < (itemCount-1)))
			lastVisible++;
	}

	public void setTitle(String newTitle)
	{
		title = newTitle;
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void setSelectedIndex(int index, boolean selected)
	{
		// The boolean is not used, and the scroll window is left as it is.
		selectedIndex = index;
	}

	public int getItemCount()
	{
		return itemCount;
	}

	public void removeItem(int index)
	{
		if(index < itemCount && itemCount > 0)
		{
			// Shifts every later item left by one over the removed slot.
			for(int i = index; i < itemCount; i++)
				items[i] = items[i + 1];

			items[itemCount] = null;
			itemCount--;
			// When the removed item was the selected last one, the selection moves back to the new
			// last item.
			if(selectedIndex >= itemCount && selectedIndex != 0 && lastVisible == selectedIndex)
				selectedIndex--;
			updateScrollWindow();
			repaint();
		}
	}

	public void drawScrollbar(Graphics g, int x, int y, int h, int count, int visible1, int first, int last, int selected, int barSize)
	{
		try
		{
			// Thumb travel is h - barSize; with h 115, barSize 20, 10 items and 5 rows,
			// firstVisible 2 gives start = 95 * 2 / 5 = 38.
			int augMax = h - barSize;
			int start = 0;
			int max = count - visible1;
			if(max > 0)
			{
				start = (augMax * first) / max;
				// Once the window reaches the last item the thumb is pinned to the bottom of its
				// track.
				if((last - selected) < visible1 && last == count - 1)
					start = augMax;
				g.setColor(242, 213, 143);
				g.fillRect(x - 2, y, 6, h);
				g.setColor(46, 19, 2);
				g.drawRect(x - 2, y, 6, h);
				g.fillRect(x - 2+ 1, (y +start)+1, 6 - 1, barSize - 1);
			}
		}catch(Exception e)
		{
System.out.println("in scrollbar");
e.printStackTrace();
		}
	}

	public void drawItems(Graphics g, int startRow)
	{
		// startRow counts screen rows from 0 while i walks item indexes, so item firstVisible is
		// drawn in the top row.
		for(int i = firstVisible; i <= lastVisible;i++) 
		{
			// The selected row uses font 1 and the others font 2; both use the same button image
			// and a centred x within listWidth.
			if(selectedIndex == i)
			{
				g.setColor(255, 242, 0);
				g.drawImage(selectButtonImage, game.screenWidth/2, listTop+ startRow * rowHeight + rowPaddingTop+slideOffset, 17);
				BitmapFont.drawAligned(g, items[i],(listWidth-BitmapFont.stringWidth(items[i], fontSize))/2, listTop+ startRow * rowHeight + textOffsetY+slideOffset, 20, fontSize, 1);
			} else
			{
				g.setColor(255, 255, 255);
				g.drawImage(selectButtonImage, game.screenWidth/2, listTop+ startRow * rowHeight + rowPaddingTop+slideOffset, 17);
				BitmapFont.drawAligned(g, items[i],(listWidth-BitmapFont.stringWidth(items[i], fontSize))/2, listTop+ startRow * rowHeight + textOffsetY+slideOffset, 20, fontSize, 2);
			}

			// levels beyond the unlocked ones get a lock in level selection
			if(i>=game.saveData.level && game.state==10){
				g.drawImage(lockImage, lockX, listTop+ startRow * rowHeight + textOffsetY-lockYOffset+slideOffset, 17);																						
			}				
			startRow++;
		}

		// slide-in animation; commands are enabled once it has finished
		if(slideOffset>0)
			slideOffset-=10;
		if(slideOffset==0){
			commandEnabled=true;
		}
	}
	public void drawLogo(Graphics g)
	{
		if(logoY<0){
			logoY+=5;
		}
		g.drawImage(titleImage, logoX, logoY, 0);
		
	}
	
	public void drawLineAnimation(Graphics g)
	{
		// A 12-frame cycle: each of the four line images is shown for 3 painted frames, at the
		// left edge and again at backgroundRightX.
		switch(lineFrame)
		{
		case 0:case 1:case 2:
			g.drawImage(lineImage1, 0, 0, 0);
			g.drawImage(lineImage1, backgroundRightX, 0, 0);
			lineFrame++;
			break;
		case 3:case 4:case 5:
			g.drawImage(lineImage2, 0, 0, 0);
			g.drawImage(lineImage2, backgroundRightX, 0, 0);
			lineFrame++;
			break;
		case 6:case 7:case 8:																
			g.drawImage(lineImage3, 0, 0, 0);
			g.drawImage(lineImage3, backgroundRightX, 0, 0);
			lineFrame++;
			break;
		case 9:case 10:case 11:																
			g.drawImage(lineImage4, 0, 0, 0);
			g.drawImage(lineImage4, backgroundRightX, 0, 0);
			if(lineFrame==11)
			lineFrame=0;
			else
			lineFrame++;
			break;
		}															
	}

}
