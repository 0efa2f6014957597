/*
 * Sprite that draws one swappable image at the position getPosition returns; setImage changes what
 * the next draw shows.
 */
import javax.microedition.lcdui.Graphics;

public class ImagePanel extends Sprite {

	private SpriteImage image;

	public ImagePanel(Rect rect, SpriteImage spriteimage) {
		super(rect);
		image = spriteimage;
	}

	public void setImage(SpriteImage spriteimage) {
		image = spriteimage;
	}

	public final void draw(Graphics g, double scale, int dx, int dy) {
		Cell cell = super.getPosition();
		drawImage(image, cell.x, cell.y, g, scale, dx, dy);
	}

}
