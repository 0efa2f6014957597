import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point for this game.
 */
public class FrozenBubble extends MIDlet {

    private static FrozenBubble instance;

    private CandyBalls game;

    /**
     * Static reference lets quit() reach this MIDlet; it is set only once startApp runs, so quit()
     * before then does nothing.
     */
    protected final void startApp() {
        instance = this;
        if (game == null)
            game = new CandyBalls(this);
        Display.getDisplay(this).setCurrent(game.currentCanvas);
    }

    protected final void pauseApp() {
        // Pausing stops the frames and the sound but keeps the game, which startApp shows again.
        if (game != null) {
            game.stage.stop();
            game.audio.stopAll();
        }
    }

    protected final void destroyApp(boolean unconditional) {
        if (game != null)
            game.release();
        // Cleared after release so later destroyApp calls skip release.
        game = null;
    }

    /** Quits the MIDlet */
    public static void quit() {
        if (instance != null) {
            instance.destroyApp(true);
            instance.notifyDestroyed();
        }
    }
}
