/*
 * Splits a text blob into levels separated by blank lines and parses each one into an 8 by 12 byte
 * grid indexed [column][row]. Each cell holds a colour digit 0 to 7, or -1 for empty. The class
 * tracks the current level index and wraps it to 0 past the end. nextLevel passes the new index to
 * the game, its stage and its menu, then resets the stage.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class LevelPack {
    private int levelIndex;
    CandyBalls game;
    private Vector levels;

    public void readIndex(DataInputStream in) throws IOException {
        levelIndex = in.readInt();
    }

    public LevelPack(CandyBalls app, byte[] data, int startIndex) {
        System.gc();
        String content = new String(data);
        game = app;
        levelIndex = startIndex;
        levels = new Vector();
        int pos = content.indexOf("\n\n");
        // Text with no blank line but some content is treated as a single level.
        if (pos == -1 && content.trim().length() != 0) {
            pos = content.length();
        }
        while (pos != -1) {
            String level = content.substring(0, pos).trim();
            levels.addElement(parseLevel(level));
            // Trimming drops the separator, so the next search starts at the following level.
            content = content.substring(pos).trim();
            if (content.length() != 0) {
                pos = content.indexOf("\n\n");
                if (pos == -1) {
                    pos = content.length();
                }
            } else {
                pos = -1;
            }
        }
        if (levelIndex >= levels.size()) {
            levelIndex = 0;
        }
    }

    private byte[][] parseLevel(String input) {
        byte[][] grid = new byte[8][12];
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 8; col++) {
                grid[col][row] = -1;
            }
        }
        int col = 0;
        int row = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Characters other than 0 to 7 and '-' take no cell, so spaces and line breaks are
            // ignored.
            if (c >= '0' && c <= '7') {
                grid[col][row] = (byte) (c - '0');
                col++;
            } else if (c == '-') {
                grid[col][row] = -1;
                col++;
            }
            // A row ends after column 7, so odd rows hold seven cells, columns 1 to 7.
            if (col == 8) {
                row++;
                // odd lines start one cell in
                col = row % 2;
                // Cells past the twelfth row are ignored, and short input leaves the remaining
                // cells at -1.
                if (row == 12) {
                    return grid;
                }
            }
        }
        return grid;
    }

    /**
     * Returns null when the index is past the last level, as when there are no levels at all.
     */
    public byte[][] getLevel() {
        if (levelIndex < levels.size()) {
            return (byte[][]) levels.elementAt(levelIndex);
        }
        return null;
    }

    /**
     * Wraps past the last level to 0, then copies the index into the game, the stage and the menu
     * selection before resetting the stage.
     */
    public void nextLevel() {
        System.gc();
        levelIndex++;
        if (levelIndex >= levels.size()) {
            levelIndex = 0;
        }
        game.levelIndex = levelIndex;
        game.stage.levelIndex = game.levelIndex;
        game.stage.reset();
        game.menu.setSelectedIndex(game.levelIndex, true);
    }

    public void setLevelIndex(int index) {
        levelIndex = index;
    }
}
