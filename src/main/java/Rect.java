/**
 * Mutable rectangle held as left, top, right and bottom edges. translate shifts all four edges,
 * and moveTo puts the top-left corner at a point without changing the size.
 */
public class Rect {

	public int left;
	public int right;
	public int top;
	public int bottom;

	public Rect() {
		this(0, 0, 0, 0);
	}

	public Rect(Rect rect) {
		this(rect.left, rect.top, rect.right, rect.bottom);
	}

	public Rect(int i, int j, int k, int l) {
		left = i;
		top = j;
		right = k;
		bottom = l;
	}

	public void translate(int i, int j) {
		left += i;
		right += i;
		top += j;
		bottom += j;
	}

	public void moveTo(int i, int j) {
		translate(i - left, j - top);
	}

}
