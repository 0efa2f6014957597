/*
 * Models one ball of a staggered bubble grid. A ball can be flying after a launch, stuck in the
 * board's grid, or dropping off screen. A flying ball moves in step and bounces between two x
 * walls until it touches a neighbour or the ceiling, then snaps to a cell. A same-image flood fill
 * through collectCluster and collectSameColor decides whether three or more balls burst, and
 * markConnected from the top row then finds the balls to drop. Burst balls join the board's moving
 * list and loose ones its static list, where updateMoving and updateStatic drive them. The shared
 * ImageCounts bag counts the images of balls in the grid.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class CandyBall extends Sprite {
    /**
     * Added to vy on every update of a dropping ball, in pixels per update.
     */
    private static double GRAVITY = 1;
    /**
     * Speed of a launched ball, split into vx and vy by the launch angle.
     */
    private static double LAUNCH_SPEED = 8;
    /**
     * Square of the touch distance: two balls collide when the points compared are closer than 29
     * pixels, since 29 * 29 = 841.
     */
    private static double SNAP_DIST_SQ = 841;
    private int colorIndex;
    private SpriteImage currentImage;
    private SpriteImage dimImage;
    private SpriteImage frozenImage;
    private SpriteImage blinkImage;
    private SpriteImage[] frames;
    private GameScreen board;
    private ImageCounts bag;
    /**
     * Velocity and exact position in pixels; the sprite cell is resynced from x and y after each
     * move.
     */
    private double vx;
    private double vy;
    private double x;
    private double y;
    /**
     * True for a ball placed or snapped into the grid; on a dropping ball it also means the first
     * random velocity has not been set yet.
     */
    private boolean landed;
    private boolean shaking;
    /**
     * Set only on the shot ball whose landing caused a burst, and reported by isFalling.
     */
    private boolean bursting;
    /**
     * Flood-fill guards, one for the same-image collection and one for top-row connectivity.
     */
    private boolean visited;
    private boolean marked;
    /**
     * Index into frames for the landing overlay, or -1 when no overlay is playing.
     */
    private int animFrame;
    private ScoreKeeper scorer;
    int baseX = 50;
    int baseY = 24;

    /**
     * Rebuilds a ball with every piece of state given explicitly; unlike the placing constructor,
     * it does not add the image to the bag.
     */
    public CandyBall(Rect pos, int col, double velX, double velY, double posX, double posY, boolean isLanded, boolean isShaking, boolean isBursting, boolean isVisited, boolean isMarked, int frame, SpriteImage img, SpriteImage dimImg, SpriteImage frozenImg, SpriteImage[] animFrames, SpriteImage blinkImg, ImageCounts colorBag, ScoreKeeper score, GameScreen screen) {
        super(pos);
        colorIndex = col;
        vx = velX;
        vy = velY;
        x = posX;
        y = posY;
        landed = isLanded;
        shaking = isShaking;
        bursting = isBursting;
        visited = isVisited;
        marked = isMarked;
        animFrame = frame;
        currentImage = img;
        dimImage = dimImg;
        frozenImage = frozenImg;
        frames = animFrames;
        blinkImage = blinkImg;
        bag = colorBag;
        scorer = score;
        board = screen;
    }

    /**
     * Creates a flying ball at angle launchAngleIdx * pi / 40, so each index step is 4.5 degrees.
     * Index 20 gives vx about 0 and vy -8 (straight up), and index 0 gives vx -8, vy 0. The ball
     * is not counted in the bag until it lands without bursting.
     */
    public CandyBall(Rect pos, int launchAngleIdx, int col, SpriteImage img, SpriteImage dimImg, SpriteImage frozenImg, SpriteImage[] animFrames, SpriteImage blinkImg, ImageCounts colorBag, ScoreKeeper score, GameScreen screen) {
        super(pos);
        colorIndex = col;
        currentImage = img;
        dimImage = dimImg;
        frozenImage = frozenImg;
        frames = animFrames;
        blinkImage = blinkImg;
        bag = colorBag;
        scorer = score;
        board = screen;
        vx = LAUNCH_SPEED * -Math.cos((launchAngleIdx * Math.PI) / 40.0);
        vy = LAUNCH_SPEED * -Math.sin((launchAngleIdx * Math.PI) / 40.0);
        x = pos.left;
        y = pos.top;
        landed = false;
        animFrame = -1;
    }

    /**
     * Creates a ball already sitting in the grid with zero velocity and counts its image in the
     * bag.
     */
    public CandyBall(Rect pos, int col, SpriteImage img, SpriteImage dimImg, SpriteImage frozenImg, SpriteImage blinkImg, ImageCounts colorBag, ScoreKeeper score, GameScreen screen) {
        super(pos);
        colorIndex = col;
        currentImage = img;
        dimImage = dimImg;
        frozenImage = frozenImg;
        blinkImage = blinkImg;
        bag = colorBag;
        scorer = score;
        board = screen;
        x = pos.left;
        y = pos.top;
        landed = true;
        animFrame = -1;
        bag.add(img);
    }

    /**
     * Maps the pixel position to a grid cell. Rows are 28 pixels tall below a top margin of 28
     * plus board.getScore(), columns are 32 wide, and odd rows shift by half a cell. With offset
     * 0, y = 128 gives row floor(100 / 28) = 3, and on that odd row x = 254 gives col floor(2.5 +
     * 0.5) = 3. Columns are clamped to 0..7, and rows only from below.
     */
    Cell cellAt() {
        int row = (int) Math.floor(((y - 28) - board.getScore()) / 28);
        int col = (int) Math.floor(((x - 174) / 32) + (0.5 * (row % 2)));
        if (col > 7) {
            col = 7;
        }
        if (col < 0) {
            col = 0;
        }
        if (row < 0) {
            row = 0;
        }
        return new Cell(col, row);
    }

    /**
     * Uncounts this ball's image; each call pairs with an earlier add of the same image.
     */
    public void release() {
        bag.remove(currentImage);
    }

    public boolean hasLanded() {
        return landed;
    }

    public boolean isMarked() {
        return marked;
    }

    public boolean isFalling() {
        return bursting;
    }

    /**
     * Shifts a grid ball down one 28-pixel row; a ball that has not landed keeps its place but
     * still has its cell resynced.
     */
    public void moveDown() {
        if (landed) {
            y += 28;
        }
        super.setCell(new Cell((int) x, (int) y));
    }

    /**
     * Advances a flying ball one tick. After y moves, the ball lands if it touches a ball in a
     * cell next to its current cell, or if it rises above the ceiling at 44 plus the board offset.
     */
    public void step() {
        x += vx;
        // Reverses vx and clamps x to the wall it passed, so x = 420 becomes 414 and x = 185
        // becomes 190.
        if (x >= 414) {
            vx = -vx;
            x += 414 - x;
        } else if (x <= 190) {
            vx = -vx;
            x += 190 - x;
        }
        y += vy;
        Cell cell = cellAt();
        Vector neighbors = neighborsOf(cell);
        if (collidesWithAny(neighbors) || y < 44 + board.getScore()) {
            // Snaps to the cell grid with x = 190 + 32 * col, minus 16 on odd rows, and y = 44 +
            // 28 * row + offset; row 3, col 3, offset 0 gives (270, 128).
            x = 190 + (cell.x * 32) - ((cell.y % 2) * 16);
            y = 44 + (cell.y * 28) + board.getScore();
            landed = true;
            Vector cluster = new Vector();
            // The cluster starts with this ball, which is not in the grid yet, and grows through
            // neighbours that share its image.
            collectCluster(cluster, neighbors);
            CandyBall[][] grid = board.getGrid();
            // Three or more balls burst, counting the shot ball.
            if (cluster.size() >= 3) {
                bursting = true;
                for (int i = 0; i < cluster.size(); i++) {
                    CandyBall ball = (CandyBall) cluster.elementAt(i);
                    Cell pos = ball.cellAt();
                    board.addMoving(ball);
                    // Element 0 is this ball, which was never added to the bag, so only the others
                    // are uncounted.
                    if (i > 0) {
                        ball.release();
                    }
                    // The cell is read before the slot is cleared.
                    grid[pos.x][pos.y] = null;
                }
                // Marks every ball reachable from row 0, so the sweep below can tell which balls
                // hang free.
                for (int col = 0; col < 8; col++) {
                    if (grid[col][0] != null) {
                        grid[col][0].markConnected();
                    }
                }
                // anything no longer connected to the top row drops off
                for (int col = 0; col < 8; col++) {
                    for (int row = 0; row < 12; row++) {
                        if (grid[col][row] != null && !grid[col][row].isMarked()) {
                            // Detached balls go to the static list to fall straight down, and
                            // their images are uncounted.
                            board.addStatic(grid[col][row]);
                            grid[col][row].release();
                            grid[col][row] = null;
                        }
                    }
                }
                scorer.playSound(3);
            } else {
                // With no burst, the image is counted, the cell is taken, motion stops and the
                // six-frame landing overlay starts.
                bag.add(currentImage);
                grid[cell.x][cell.y] = this;
                vx = 0;
                vy = 0;
                animFrame = 0;
            }
        }
        super.setCell(new Cell((int) x, (int) y));
    }

    /**
     * Lists the grid slots around cell, including nulls, which callers skip. Even rows reach to x
     * and x+1 in the rows above and below, odd rows to x and x-1. Where that diagonal would leave
     * the grid, only the slots straight above and below are added. For cell (0, 2) the list is
     * (1,2), (0,1), (1,1), (0,3), (1,3).
     */
    Vector neighborsOf(Cell cell) {
        CandyBall[][] grid = board.getGrid();
        Vector neighbors = new Vector();
        if (cell.y % 2 == 0) {
            if (cell.x > 0) {
                neighbors.addElement(grid[cell.x - 1][cell.y]);
            }
            if (cell.x < 7) {
                neighbors.addElement(grid[cell.x + 1][cell.y]);
                if (cell.y > 0) {
                    neighbors.addElement(grid[cell.x][cell.y - 1]);
                    neighbors.addElement(grid[cell.x + 1][cell.y - 1]);
                }
                if (cell.y < 12) {
                    neighbors.addElement(grid[cell.x][cell.y + 1]);
                    neighbors.addElement(grid[cell.x + 1][cell.y + 1]);
                }
            } else {
                if (cell.y > 0) {
                    neighbors.addElement(grid[cell.x][cell.y - 1]);
                }
                if (cell.y < 12) {
                    neighbors.addElement(grid[cell.x][cell.y + 1]);
                }
            }
        } else {
            if (cell.x < 7) {
                neighbors.addElement(grid[cell.x + 1][cell.y]);
            }
            if (cell.x > 0) {
                neighbors.addElement(grid[cell.x - 1][cell.y]);
                if (cell.y > 0) {
                    neighbors.addElement(grid[cell.x][cell.y - 1]);
                    neighbors.addElement(grid[cell.x - 1][cell.y - 1]);
                }
                if (cell.y < 12) {
                    neighbors.addElement(grid[cell.x][cell.y + 1]);
                    neighbors.addElement(grid[cell.x - 1][cell.y + 1]);
                }
            } else {
                if (cell.y > 0) {
                    neighbors.addElement(grid[cell.x][cell.y - 1]);
                }
                if (cell.y < 12) {
                    neighbors.addElement(grid[cell.x][cell.y + 1]);
                }
            }
        }
        return neighbors;
    }

    void collectSameColor(Vector cluster, SpriteImage targetColor) {
        // The visited flag stops the flood fill looping; it is cleared again in draw each frame.
        if (visited) {
            return;
        }
        visited = true;
        // Only a matching image spreads the fill; a ball that does not match is still flagged
        // visited, so it is checked only once.
        if (currentImage == targetColor) {
            collectCluster(cluster, neighborsOf(cellAt()));
        }
    }

    void collectCluster(Vector cluster, Vector neighbors) {
        // Adds this ball, then offers each non-null neighbour the chance to join if it matches
        // this ball's image; balls that join recurse with their own neighbours.
        cluster.addElement(this);
        for (int i = 0; i < neighbors.size(); i++) {
            CandyBall other = (CandyBall) neighbors.elementAt(i);
            if (other != null) {
                other.collectSameColor(cluster, currentImage);
            }
        }
    }

    /**
     * Flood fill over all touching balls regardless of colour; marked is also cleared in draw.
     */
    public void markConnected() {
        if (marked) {
            return;
        }
        marked = true;
        Vector neighbors = neighborsOf(cellAt());
        for (int i = 0; i < neighbors.size(); i++) {
            CandyBall other = (CandyBall) neighbors.elementAt(i);
            if (other != null) {
                other.markConnected();
            }
        }
    }

    boolean collidesWithAny(Vector others) {
        for (int i = 0; i < others.size(); i++) {
            CandyBall other = (CandyBall) others.elementAt(i);
            if (other != null && collidesWith(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares this ball's x and y with the other ball's bounds corner using squared distances,
     * which avoids a square root.
     */
    boolean collidesWith(CandyBall other) {
        return ((((other.getBounds().left - x) * (other.getBounds().left - x)) + ((other.getBounds().top - y) * (other.getBounds().top - y))) < SNAP_DIST_SQ);
    }

    /**
     * Drives a burst ball each frame. The first call gives a random kick, with vx in [-6, 6) and
     * vy in [-15, -5). After that, gravity adds 1 to vy on each call until y reaches 680 and the
     * ball is taken off the moving list.
     */
    public void updateMoving() {
        if (landed) {
            vx = -6 + (board.getRandom().nextDouble() * 12);
            vy = -5 - (board.getRandom().nextDouble() * 10);
            landed = false;
        }
        vy += GRAVITY;
        y += vy;
        x += vx;
        super.setCell(new Cell((int) x, (int) y));
        if (y >= 680) {
            board.removeMoving(this);
        }
    }

    /**
     * Drives a detached ball. The first call sets a downward vy in [0, 5), then the ball speeds up
     * under gravity with x fixed and leaves the static list once y reaches 680.
     */
    public void updateStatic() {
        if (landed) {
            vy = board.getRandom().nextDouble() * 5;
        }
        landed = false;
        vy += GRAVITY;
        y += vy;
        super.setCell(new Cell((int) x, (int) y));
        if (y >= 680) {
            board.removeStatic(this);
        }
    }

    public void shake() {
        shaking = true;
    }

    /**
     * Swaps to the frozen image and resets the bounds from a rect anchored one pixel up and left
     * of the current position.
     */
    public void markLost() {
        setBounds(new Rect(super.getPosition().x - 1, super.getPosition().y - 1, 34, 42));
        currentImage = frozenImage;
    }

    public final void draw(Graphics g, double scale, int dx, int dy) {
        visited = false;
        marked = false;
        Cell cell = super.getPosition();
        // A shake shows the blink image for one frame only; frozen balls ignore both shaking and
        // the dim setting.
        if (shaking && currentImage != frozenImage) {
            shaking = false;
            drawImage(blinkImage, cell.x, cell.y, g, scale, dx, dy);
        } else if (!Settings.useNormalImages() && currentImage != frozenImage) {
            drawImage(dimImage, cell.x, cell.y, g, scale, dx, dy);
        } else {
            drawImage(currentImage, cell.x, cell.y, g, scale, dx, dy);
        }
        // Plays a six-frame landing animation and plays sound 5 (stick) when it ends.
        if (animFrame != -1) {
            drawImage(frames[animFrame], cell.x, cell.y, g, scale, dx, dy);
            animFrame++;
            if (animFrame == 6) {
                animFrame = -1;
                scorer.playSound(5);
            }
        }
    }
}
