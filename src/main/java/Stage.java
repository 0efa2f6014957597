/*
 * Abstract holder of an ordered sprite list. render draws sprites in list order, so later ones
 * paint over earlier ones. The add and insert methods remove a sprite before placing it, so it
 * appears at most once. readSprites rebuilds the list from a stream: a count, then indices into a
 * shared sprite vector.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Stage {

	private Vector sprites = new Vector();

	public final void readSprites(DataInputStream datainputstream, Vector vector)
			throws IOException {
		sprites = new Vector();
		int i = datainputstream.readInt();
		for (int j = 0; j < i; j++) {
			int sprite = datainputstream.readInt();
			// Negative indices are skipped; any other index must lie within vector.
			if (sprite > -1) {
				sprites.addElement(vector.elementAt(sprite));
			}
		}

	}

	/**
	 * Same as addSpriteOnTop. A sprite that is not yet listed gets added.
	 */
	public final void addSprite(Sprite sprite) {
		sprites.removeElement(sprite);
		sprites.addElement(sprite);
	}

	public final void removeSprite(Sprite sprite) {
		sprites.removeElement(sprite);
	}

	public final void insertSprite(Sprite sprite) {
		sprites.removeElement(sprite);
		// Index 0 is drawn first, so this sprite goes under all others.
		sprites.insertElementAt(sprite, 0);
	}

	public final void addSpriteOnTop(Sprite sprite) {
		sprites.removeElement(sprite);
		sprites.addElement(sprite);
	}

	public void render(Graphics graphics, double scale, int dx, int dy) {
		for (int index = 0; index < sprites.size(); index++) {
			Sprite sprite = (Sprite) sprites.elementAt(index);
			sprite.draw(graphics, scale, dx, dy);
		}
	}

}
