import javax.microedition.lcdui.Graphics;

/**
 * Something the Stage lists and draws: bounds in field units, drawn scaled by scale and moved by
 * dx, dy.
 */
public abstract class Sprite {

	private Rect bounds;

	public Sprite(Rect rect) {
		bounds = rect;
	}

	public Rect getBounds() {
		return bounds;
	}

	public void setBounds(Rect rect) {
		bounds = rect;
	}

	public Cell getPosition() {
		// A new Cell each call; changing it does not move the sprite.
		return new Cell(bounds.left, bounds.top);
	}

	/**
	 * Moves the top-left corner to the cell and keeps the size.
	 */
	public void setCell(Cell cell) {
		// Swaps in a new Rect rather than moving the current one in place.
		Rect rect = new Rect(bounds);
		rect.moveTo(cell.x, cell.y);
		bounds = rect;
	}

	public abstract void draw(Graphics g, double scale, int dx, int dy);

	protected void drawImage(SpriteImage img, int x, int y, Graphics g, double scale, int dx, int dy) {
		g.drawImage(img.image, (int) (x * scale + dx), (int) (y * scale + dy), Graphics.TOP | Graphics.LEFT);
	}
}
