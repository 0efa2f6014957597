import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point for this game.
 */
public class FrozenBubble extends MIDlet {

    private static FrozenBubble instance;

    private CandyBalls screen;

    /**
     * Static reference lets quit() reach this MIDlet; it is set only once startApp runs, so quit()
     * before then does nothing.
     */
    protected final void startApp() {
        instance = this;
        if (screen == null)
            screen = new CandyBalls(this);
        Display.getDisplay(this).setCurrent(screen.currentCanvas);
    }

    protected final void pauseApp() {
        // Pausing stops the frames and the sound but keeps the screen, which startApp shows again.
        if (screen != null) {
            screen.stage.stop();
            screen.audio.stopAll();
        }
    }

    protected final void destroyApp(boolean unconditional) {
        if (screen != null)
            screen.release();
        // Cleared after release so later destroyApp calls skip release.
        screen = null;
    }

    /** Quits the MIDlet */
    public static void quit() {
        if (instance != null) {
            instance.destroyApp(true);
            instance.notifyDestroyed();
        }
    }
}
