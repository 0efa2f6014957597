/**
 * Fixed-size cyclic index over string slots; -1 means nothing is selected.
 */
public class RingBuffer {
    private final String[] items;
    private int index = -1;

    public RingBuffer(int size) {
        items = new String[size];
    }

    public void previous() {
        // Adding the length keeps the result non-negative; from -1, as from 0, it moves to the last slot.
        index = ((index < 0 ? 0 : index) - 1 + items.length) % items.length;
    }

    public void next() {
        index = (index + 1 + items.length) % items.length;
    }

    public void reset() {
        index = -1;
    }

    public int getIndex() {
        return index;
    }

    public void setItem(int slot, String str) {
        items[slot] = str;
    }
}
