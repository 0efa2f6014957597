/*
 * Shows a splash sequence timed by its own thread, which starts on first display. For the first
 * second it shows a white screen with a centred logo, then it switches to the splash image. It
 * asks the game to prepare mode 1, and three seconds later sets that mode.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashCanvas extends Canvas implements Runnable
{
	private CandyBalls game;

	Thread	thread		= new Thread(this);
	boolean splashReady;
	boolean started		= false;

	/** Splash screen image. */
	Image	splashImage	= null;
	Image	logoImage	= null;

	public SplashCanvas(CandyBalls m)
	{
		game = m;
		game.setCurrentCanvas(this);
	}

	public void showNotify()
	{
		// Guarding on both the flag and isAlive keeps a repeated showNotify from calling start
		// twice.
		if (!started && !thread.isAlive())
		{
			thread.start();
		}
	}

	public void hideNotify()
	{
	}

	/**
	 * Displays the splash screen - waits for 1 second, calls repaint and waits
	 * 3 seconds
	 */
	public void run()
	{
		started = true;
		try
		{
			Thread.sleep(1000);
		}
		catch (InterruptedException ex)
		{
		}

		splashReady = true;
		repaint();
		// Preparing the next mode here overlaps its loading with the three second splash wait.
		game.prepareMode(1);
		try
		{
			Thread.sleep(3000);
		}
		catch (InterruptedException ex)
		{
		}
		game.setMode(1);
	}

	public void paint(Graphics g)
	{
		CandyBalls.beginPaint();

		/** Paint it on to screen */
		try
		{
			// Images load on the first paint and again after releaseImages clears them; a failed
			// load falls through to the fallback text and is retried on the next paint.
			if (splashImage == null || logoImage == null)
			{
				splashImage = Image.createImage("/image/splash.jpg");
				logoImage = Image.createImage("/logo.jpg");
			}
			if (splashReady)
			{
				g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, this.getWidth(), this.getHeight());
				// The logo is centred using the game's screen size, not this canvas's width and
				// height.
				g.drawImage(logoImage, game.screenWidth / 2, game.screenHeight / 2, Graphics.HCENTER
						| Graphics.VCENTER);
			}
		}
		catch (IOException e)
		{
			g.drawString("This is splash Screen", 0, this.getHeight() / 2,
				Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Dropping both references makes the next paint reload them.
	 */
	public void releaseImages()
	{
		splashImage = null;
		logoImage = null;
	}
}
