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
	 * started, and at least 1 ms. With lastStart at 0, the first sleep is 1 ms.
	 */
	public void run() {
		int frameTime = 40;
		long lastStart = 0L;
		do {
			if (!running)
				break;
			long now = System.currentTimeMillis();
			long delay = lastStart + frameTime - now;
			if (delay < 1L)
				delay = 1L;
			try {
				sleep(delay);
			} catch (InterruptedException interruptedexception) {
			}
			GameScreen2.renderFrame(screen, graphics);
			lastStart = now;
		} while (true);
	}

	/**
	 * The loop exits at its next check, after any frame in progress.
	 */
	public void cancel() {
		running = false;
	}
}
