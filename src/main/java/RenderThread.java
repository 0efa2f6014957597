import javax.microedition.lcdui.Graphics;

class RenderThread extends Thread {

	private final GameScreen2 screen;
	private final Graphics graphics;
	private volatile boolean running;

	public RenderThread(GameScreen2 gamescreen, Graphics g2) {
		screen = gamescreen;
		running = true;
		graphics = g2;
	}

	/**
	 * Paces frames to 40 ms (25 per second). It sleeps for what remains since the previous frame
	 * started, and at least 1 ms. With l starting at 0, the first sleep is 1 ms.
	 */
	public void run() {
		int i = 40;
		long l = 0L;
		do {
			if (!running)
				break;
			long l1 = System.currentTimeMillis();
			long l2 = l + (long) i - l1;
			if (l2 < 1L)
				l2 = 1L;
			try {
				sleep(l2);
			} catch (InterruptedException interruptedexception) {
			}
			GameScreen2.renderFrame(screen, graphics);
			l = l1;
		} while (true);
	}

	/**
	 * The loop exits at its next check, after any frame in progress.
	 */
	public void cancel() {
		running = false;
	}
}
