/*
 * Draws text from bitmap glyph strips: each font size has a table of glyph widths, loadFontData
 * turns those widths into x offsets into a strip image and loads the strips, and drawChar clips
 * the screen to one glyph cell and draws the whole strip shifted left so only that glyph shows.
 * Sizes 10 to 16 cover printable ASCII from '!' to '~', while sizes 18, 20 and 22 index their
 * tables from '0'. stringWidth measures with the same widths drawString advances by, so
 * drawAligned can shift a string before drawing it. loadFontData must run before any drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont
{

	/**
	 * Glyph widths in pixels for size 16, one per character from '!' (index 0) to '~' (index 93);
	 * the 10, 12 and 14 tables follow the same layout.
	 */
	static byte letterWidths16[] = {
		4, 8, 9, 9, 16, 12, 4, 5, 5, 6, 
		9, 4, 5, 4, 5, 9, 9, 9, 9, 9, 
		9, 9, 9, 9, 9, 6, 6, 9, 9, 9, 
		10, 16, 11, 12, 12, 12, 11, 10, 12, 12, 
		4, 9, 12, 10, 13, 12, 12, 11, 12, 12, 
		11, 10, 12, 12, 15, 11, 11, 9, 5, 5, 
		5, 9, 10, 5, 9, 10, 9, 10, 9, 6, 
		10, 10, 3, 4, 9, 4, 14, 10, 10, 10, 
		10, 7, 9, 5, 10, 9, 13, 9, 9, 9, 
		6, 4, 6, 9
	};
	static byte letterWidths14[] = {
		4, 7, 8, 8, 10, 10, 3, 5, 5, 5, 
		8, 4, 5, 4, 5, 8, 8, 8, 8, 8, 
		8, 8, 8, 8, 8, 4, 4, 8, 8, 8, 
		9, 14, 9, 10, 10, 10, 9, 9, 11, 10, 
		4, 8, 10, 8, 13, 10, 11, 9, 11, 10, 
		9, 8, 10, 9, 13, 9, 10, 9, 5, 5, 
		5, 8, 9, 5, 8, 9, 8, 9, 9, 5, 
		9, 9, 4, 4, 8, 4, 12, 9, 9, 9, 
		9, 7, 8, 5, 9, 9, 11, 8, 7, 7, 
		5, 3, 5, 8
	};
	static byte letterWidths12[] = {
		3, 6, 8, 6, 9, 9, 3, 4, 5, 4, 
		7, 3, 4, 4, 4, 7, 6, 7, 7, 7, 
		7, 7, 7, 7, 7, 3, 3, 7, 7, 7, 
		7, 12, 8, 8, 8, 8, 7, 6, 8, 8, 
		3, 7, 8, 7, 10, 8, 9, 8, 9, 9, 
		8, 7, 8, 10, 12, 8, 9, 7, 4, 4, 
		4, 7, 8, 4, 7, 7, 7, 7, 7, 5, 
		7, 7, 3, 4, 7, 3, 11, 7, 7, 7, 
		7, 5, 7, 5, 7, 8, 10, 7, 8, 6, 
		6, 2, 6, 7
	};
	static byte letterWidths10[] = {
		3, 5, 7, 6, 9, 7, 2, 3, 3, 4, 
		6, 3, 3, 2, 4, 6, 4, 6, 6, 6, 
		6, 6, 6, 6, 6, 2, 2, 6, 6, 6, 
		6, 11, 8, 6, 6, 6, 6, 5, 7, 6, 
		2, 5, 6, 5, 8, 6, 7, 6, 7, 6, 
		6, 6, 6, 8, 9, 7, 6, 5, 3, 4, 
		3, 5, 7, 3, 6, 6, 6, 6, 6, 4, 
		6, 6, 2, 4, 5, 2, 8, 6, 6, 6, 
		6, 4, 6, 4, 6, 7, 10, 6, 6, 5, 
		4, 3, 5, 8
	};
	static byte letterWidths9[];
	/**
	 * Filled by loadFontData: offsets10[i] is the x where glyph i starts in the strip image, the
	 * sum of all earlier widths in letterWidths10.
	 */
	static short offsets10[];
	static short offsets12[];
	static short offsets14[];
	static short offsets16[];
	static short offsets18[];
	static short offsets20[];
	static short offsets22[];
	static short letterOffsets9[];
	static Image fontImages9[];
	static Image fontImages[];
	static Image digitImagesMode1[];
	static Image digitImagesMode2[];
	/**
	 * Widths for size 22, indexed by ch - '0'; the 43 entries of each of the 18, 20 and 22 tables
	 * cover '0' through 'Z'.
	 */
	static byte digitWidths22[] = {
		7, 5, 9, 7, 7, 8, 6, 8, 7, 7, 
		3, 3, 6, 6, 7, 6, 8, 9, 8, 7, 
		7, 7, 8, 8, 8, 3, 6, 8, 6, 9, 
		8, 7, 7, 8, 8, 7, 6, 8, 8, 10, 
		9, 9, 7
	};
	static byte digitWidths20[] = {
		9, 8, 9, 9, 9, 9, 9, 9, 9, 9, 
		4, 5, 8, 8, 8, 8, 11, 13, 10, 11, 
		11, 11, 10, 12, 12, 6, 9, 13, 9, 13, 
		12, 12, 10, 11, 12, 9, 11, 11, 12, 16, 
		12, 12, 10
	};
	static byte digitWidths18[] = {
		11, 11, 12, 11, 12, 11, 12, 12, 11, 12, 
		5, 6, 10, 11, 10, 10, 14, 17, 13, 14, 
		15, 13, 13, 16, 15, 8, 12, 16, 12, 16, 
		16, 15, 13, 15, 14, 12, 14, 15, 15, 20, 
		16, 15, 13
	};
	static int baseOffset = 0;
	/**
	 * Advances for ' ' and '\t', which have no glyph in any table and are never drawn.
	 */
	static int spaceWidth = 4;
	static int tabWidth = 8;
	static int unusedCount = 1;
	
	/**
	 * Only read for size 9, where it picks fontImages[0] instead of fontImages9[0].
	 */
	static boolean useAltFont=false;
	


	public static void loadFontData()
	{
		offsets10 = new short[letterWidths10.length];
		offsets12 = new short[letterWidths12.length];
		offsets14 = new short[letterWidths14.length];
		offsets16 = new short[letterWidths16.length];
		offsets18 = new short[digitWidths18.length];
		offsets20 = new short[digitWidths20.length];
		offsets22 = new short[digitWidths22.length];
		offsets10[0] = 0;
		offsets12[0] = 0;
		offsets14[0] = 0;
		offsets16[0] = 0;
		offsets18[0] = 0;
		offsets20[0] = 0;
		offsets22[0] = 0;
		try
		{
			// Prefix sum: offsets10[2] = offsets10[1] + letterWidths10[1] = 3 + 5 = 8, so glyph 2
			// starts 8 px into the strip.
			for(int i = 1; i < letterWidths10.length; i++)
				offsets10[i] = (short)(offsets10[i - 1] + letterWidths10[i - 1]);

			for(int i = 1; i < letterWidths12.length; i++)
				offsets12[i] = (short)(offsets12[i - 1] + letterWidths12[i - 1]);

			for(int i = 1; i < letterWidths14.length; i++)
				offsets14[i] = (short)(offsets14[i - 1] + letterWidths14[i - 1]);

			for(int i = 1; i < letterWidths16.length; i++)
				offsets16[i] = (short)(offsets16[i - 1] + letterWidths16[i - 1]);

			for(int i = 1; i < digitWidths18.length; i++)
				offsets18[i] = (short)(offsets18[i - 1] + digitWidths18[i - 1]);

			for(int i = 1; i < digitWidths20.length; i++)
				offsets20[i] = (short)(offsets20[i - 1] + digitWidths20[i - 1]);

			for(int i = 1; i < digitWidths22.length; i++)
				offsets22[i] = (short)(offsets22[i - 1] + digitWidths22[i - 1]);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Each strip loads in its own try, so one failed resource leaves the others loaded; only
		// slot 2 of each six-slot array is filled, which is the slot drawChar reads for sizes 10
		// to 22.
		try
		{
			digitImagesMode1 = new Image[6];
			digitImagesMode1[2] = Image.createImage("/r1.png");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			fontImages = new Image[6];
			fontImages[2] = Image.createImage("/w1.png");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			digitImagesMode2 = new Image[6];
			digitImagesMode2[2] = Image.createImage("/g1.png");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	static int charWidth(char ch, int fontSize)
	{
		// ' ' is '\040' itself, so the strict bounds send space and tab to the else branch; a
		// printable character with a size not listed falls out of the switch and gets 0. Example:
		// 'A' at size 10 reads letterWidths10[65 - 33] = letterWidths10[32] = 8.
		if(ch > '\040' && ch < '\177')
			switch(fontSize)
			{
			case 9:
				return letterWidths9[ch - 33];

			case 10:
				return letterWidths10[ch - 33];

			case 12:
				return letterWidths12[ch - 33];

			case 14:
				return letterWidths14[ch - 33];

			case 16:
				return letterWidths16[ch - 33];

			// Digit sizes start their tables at '0', so these sizes only accept characters from
			// '0' through 'Z'.
			case 18:
				return digitWidths18[ch - 48];

			case 20:
				return digitWidths20[ch - 48];

			case 22:
				return digitWidths22[ch - 48];
			}
		else
			if(ch == ' ')
				return spaceWidth;
			else
				if(ch == '\t')
					return tabWidth;
		return 0;
	}

	static int stringWidth(String str, int fontSize)
	{
		int width = 0;
		int length = str.length();
		// Characters charWidth does not know add 0, so they take no space.
		for(int i = 0; i < length; i++)
			width += charWidth(str.charAt(i), fontSize);

		return width;
	}

	static void drawAligned(Graphics g, String str, int x, int y, int anchor, int fontSize, int font)
	{
		int halignment = 0;
		int valignment = 0;
		// Bits follow the Graphics anchor constants: LEFT (4) leaves x, RIGHT (8) subtracts the
		// full width and HCENTER (1) half of it; TOP (0x10), BOTTOM (0x20) and VCENTER (2) do the
		// same for y with fontSize as the height. Anchor 0 leaves x and y unchanged.
		if((anchor & 4) != 0){
			halignment = 1;
		}else
			if((anchor & 8) != 0)
				halignment = 2;
			else
				if((anchor & 1) != 0)
					halignment = 3;
		if((anchor & 0x10) != 0)
			valignment = 1;
		else
			if((anchor & 0x20) != 0)
				valignment = 2;
			else
				if((anchor & 2) != 0)
					valignment = 3;
		switch(halignment)
		{
		case 2:
			x -= stringWidth(str, fontSize);
			break;

		case 3:
			// Example: a 40 px wide string centred on x = 180 starts drawing at 160.
			x -= stringWidth(str, fontSize) / 2;
			break;
		}
		switch(valignment)
		{
		case 2:
			y -= fontSize;
			break;

		case 3:
			y -= fontSize / 2;
			break;
		}
		drawString(g, str, x, y, fontSize, font);
	}

	public static void drawString(Graphics g, String str, int x, int y, int fontSize, int font)
	{
		int xPos = x;
		int length = str.length();
		for(int i = 0; i < length; i++)
			xPos += drawChar(g, str.charAt(i), xPos, y, fontSize, font);

		// drawChar leaves the clip set to the last glyph cell, so it is widened back to a fixed
		// 360 by 640 area for later drawing.
		g.setClip(0, 0, 360, 640);
	}

	static int drawChar(Graphics g, char ch, int x, int y, int fontSize, int font)
	{
		if(ch > '\040' && ch < '\177')
			switch(fontSize)
			{
			case 9:
				g.setClip(x, y,letterWidths9[ch - 33], fontSize);
				if(useAltFont)
					g.drawImage(fontImages[0], x - letterOffsets9[ch - 33], y, 20);					
				else
					g.drawImage(fontImages9[0], x - letterOffsets9[ch - 33], y, 20);
				return letterWidths9[ch - 33];

			case 10:
				// Clip to the glyph cell at (x, y), then draw the strip moved left by the glyph's
				// offset so that glyph lands at x and the rest of the strip is clipped away;
				// anchor 20 is TOP | LEFT.
				g.setClip(x, y, letterWidths10[ch - 33], fontSize);
				g.drawImage(fontImages[2], x - offsets10[ch - 33], y, 20);
				return letterWidths10[ch - 33];

			case 12:
				g.setClip(x, y, letterWidths12[ch - 33], fontSize);
				g.drawImage(fontImages[2], x - offsets12[ch - 33], y, 20);
				return letterWidths12[ch - 33];

			case 14:
				g.setClip(x, y, letterWidths14[ch - 33], fontSize);
				g.drawImage(fontImages[2], x - offsets14[ch - 33], y, 20);
				return letterWidths14[ch - 33];

			case 16:
				g.setClip(x, y, letterWidths16[ch - 33], fontSize);
				g.drawImage(fontImages[2], x - offsets16[ch - 33], y, 20);
				return letterWidths16[ch - 33];

			case 18:
				// Font 1 draws from digitImagesMode1 and font 2 from digitImagesMode2; any other
				// value draws nothing but still returns the width, so the caller still advances.
				if(font == 1)
				{
					g.setClip(x, y, digitWidths18[ch - 48], fontSize);
					g.drawImage(digitImagesMode1[2], x - offsets18[ch - 48], y, 20);
				} else
					if(font == 2)
					{
						g.setClip(x, y, digitWidths18[ch - 48], fontSize);
						g.drawImage(digitImagesMode2[font], x - offsets18[ch - 48], y, 20);
					}
				return digitWidths18[ch - 48];

			case 20:
				if(font == 1)
				{
					// Clip height is fixed at 14 for sizes 20 and 22 instead of fontSize.
					g.setClip(x, y, digitWidths20[ch - 48], 14);
					g.drawImage(digitImagesMode1[2], x - offsets20[ch - 48], y, 20);
				} else
					if(font == 2)
					{
						g.setClip(x, y, digitWidths20[ch - 48], 14);
						g.drawImage(digitImagesMode2[font], x - offsets20[ch - 48], y, 20);
					}
				return digitWidths20[ch - 48];

			case 22:
				if(font == 1)
				{
					g.setClip(x, y, digitWidths22[ch - 48], 14);
					g.drawImage(digitImagesMode1[2], x - offsets22[ch - 48], y, 20);
				} else
					if(font == 2)
					{
						g.setClip(x, y, digitWidths22[ch - 48], 14);
						g.drawImage(digitImagesMode2[font], x - offsets22[ch - 48], y, 20);
					}
				return digitWidths22[ch - 48];
			}
		// Space, tab and any character outside the tables are not drawn; charWidth gives their
		// advance, such as 4 for a space.
		return charWidth(ch, fontSize);
	}


	
}
