/*
 * Animates a sprite at a fixed spot by choosing which frame of a strip image, state, to show.
 * setState is called once per tick with an input code. In mode 3, codes 0 to 2 pick frames 3 to 1,
 * code 3 returns to frame 0, and idle time brings random or fixed frames. Codes 4 and 5 switch
 * into a scripted sequence read from a transition table.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Effect extends Sprite {
    /**
     * Each row is {next step, state to show}; table A ends cycling states 12, 13, 14, and table B
     * cycles states 16 to 19.
     */
    public static final int[][] TRANSITIONS_A = {{1, 0}, {2, 8}, {3, 9}, {4, 10}, {5, 11}, {6, 12}, {7, 13}, {5, 14}};
    public static final int[][] TRANSITIONS_B = {{1, 0}, {2, 7}, {3, 6}, {4, 15}, {5, 16}, {6, 17}, {7, 18}, {4, 19}};
    private SpriteImage image;
    private int state;
    private int timer;
    private Random random;
    private int mode;
    private int step;

    public Effect(SpriteImage img, Random rand) {
        super(new Rect(361, 436, 416, 479));
        image = img;
        random = rand;
        state = 0;
        mode = 3;
        step = 0;
    }

    public Effect(SpriteImage img, Random rand, int st, int tm, int md, int stp) {
        super(new Rect(361, 436, 416, 479));
        image = img;
        random = rand;
        state = st;
        timer = tm;
        mode = md;
        step = stp;
    }

    public void setState(int dir) {
        if (mode != 3) {
            timer++;
            // Sequence modes advance one table row every sixth tick; in mode 5 from step 0 this
            // shows 0, 8, 9, 10, 11, 12, 13, 14 and then returns to 12.
            if (timer % 6 == 0) {
                if (mode == 5) {
                    state = TRANSITIONS_A[step][1];
                    step = TRANSITIONS_A[step][0];
                } else if (mode == 4) {
                    state = TRANSITIONS_B[step][1];
                    step = TRANSITIONS_B[step][0];
                }
            }
        } else {
            timer++;
            switch (dir) {
                case 0:
                    timer = 0;
                    state = 3;
                    break;
                case 1:
                    timer = 0;
                    state = 2;
                    break;
                case 2:
                    timer = 0;
                    state = 1;
                    break;
                case 3:
                    // Frames 4 to 7 survive code 3; any other frame goes back to 0.
                    if (state >= 4 && state <= 7) {
                        break;
                    }
                    state = 0;
                    break;
                case 4:
                case 5:
                    timer = 0;
                    mode = dir;
                    state = 0;
                    return;
            }
            // Past 100 idle ticks frame 7 sticks; otherwise, every 15th tick past 25 a random
            // frame is tried.
            if (timer > 100) {
                state = 7;
            } else if (timer % 15 == 0 && timer > 25) {
                // nextInt() % 3 ranges from -2 to 2, giving 2 to 6; values below 4 become 0, so
                // only 0, 4, 5 or 6 appear.
                state = (random.nextInt() % 3) + 4;
                if (state < 4) {
                    state = 0;
                }
            }
        }
    }

    /**
     * The image holds one frame per state side by side, each the size of the bounds; the clip shows
     * the frame for state and is restored after.
     */
    public void draw(Graphics g, double scale, int dx, int dy) {
        Rect bounds = getBounds();
        int width = bounds.right - bounds.left;
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        g.clipRect((int) (bounds.left * scale + dx), (int) (bounds.top * scale + dy),
                (int) (width * scale), (int) ((bounds.bottom - bounds.top) * scale));
        // State 2 shifts the image left by two frame widths, which brings its third frame under
        // the clip.
        drawImage(image, bounds.left - state * width, bounds.top, g, scale, dx, dy);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
