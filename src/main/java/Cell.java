/**
 * Mutable pair of integer coordinates with public x and y fields.
 */
public class Cell {

	public int x;
	public int y;

	public Cell(int x, int y) {
		this.x = x;
		this.y = y;
	}

}
