/*
 * Shows a placeholder intro screen: a blue 240 by 150 block with a fixed black string on it. Its
 * thread starts on first display, waits half a second, sets ready and repaints, then waits another
 * half second.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class IntroCanvas
extends Canvas
implements Runnable
{
  private CandyBalls game;
  Thread thread = new Thread(this);
  boolean running = false;
  Image topImage = null;
  Image bottomImage = null;
  boolean ready;
  
  public IntroCanvas(CandyBalls candyBalls)
  {
    this.game = candyBalls;
    this.game.setCurrentCanvas(this);
  }
  
  public void showNotify()
  {
    // The running flag is only set once run begins, so isAlive also covers a thread that was
    // started but hasn't run yet.
    if ((!this.running) && (!this.thread.isAlive())) {
      this.thread.start();
    }
  }
  
  public void hideNotify() {}
  
  public void run()
  {
    this.running = true;
    try
    {
      Thread.sleep(500L);
    }
    catch (InterruptedException e) {}
    this.ready = true;
    repaint();
    try
    {
      Thread.sleep(500L);
    }
    catch (InterruptedException e) {}
  }
  
  int counter = 0;
  
  public void paint(Graphics g)
  {
    CandyBalls.beginPaint();
	try
	{
		// setColor(int) takes a packed 0xRRGGBB value, so 255 gives pure blue.
		g.setColor(255);
		
		g.drawRect(0,0, 240, 150);
		g.fillRect(0,0, 240, 150);
		g.setColor(0, 0, 0);
		g.drawString("kkkkk", 100,100, 0);
	}catch (Exception e)
	{
		
	}
  }
}
