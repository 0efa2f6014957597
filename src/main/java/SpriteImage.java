/*
 * Pairs a display Image with an integer kind and a scale.
 */
import javax.microedition.lcdui.Image;

public class SpriteImage {
    public Image image;
    public int kind;
    public double scale;

    SpriteImage(int type) {
        kind = type;
    }
}
