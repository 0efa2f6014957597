/*
 * Holds one public media Player field and nothing else.
 */
import javax.microedition.media.Player;

class SoundClip {
    public Player player;
}
