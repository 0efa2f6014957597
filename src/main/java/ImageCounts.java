/*
 * Counts how many grid balls use each image in a fixed list, keeps a running total, and picks a
 * random image among those still in use.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

public class ImageCounts {
    int total;
    SpriteImage[] images;
    int[] counts;

    public ImageCounts(SpriteImage[] imgs) {
        images = imgs;
        counts = new int[imgs.length];
        total = 0;
    }

    /**
     * Replaces the total and the count array from the stream; the image list stays as constructed.
     */
    public void read(DataInputStream in) throws IOException {
        total = in.readInt();
        counts = new int[in.readInt()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = in.readInt();
        }
    }

    public void add(SpriteImage img) {
        counts[indexOf(img)]++;
        total++;
    }

    public void remove(SpriteImage img) {
        counts[indexOf(img)]--;
        total--;
    }

    public int remaining() {
        return total;
    }

    // walks round the images, counting only those still in use, until the random target is reached
    public int pickColor(Random rand) {
        // With counts {0, 2, 0, 1} and target 2, index 1 is the first image in use and index 3 the
        // second; the walk then wraps and index 1 is the third, so 1 is returned.
        int target = rand.nextInt() % images.length;
        if (target < 0) {
            target = -target;
        }
        int found = -1;
        int idx = -1;
        while (found != target) {
            idx++;
            if (idx == images.length) {
                idx = 0;
            }
            if (counts[idx] != 0) {
                found++;
            }
        }
        return idx;
    }

    private int indexOf(SpriteImage img) {
        for (int i = 0; i < images.length; i++) {
            if (images[i] == img) {
                return i;
            }
        }
        return -1;
    }
}
