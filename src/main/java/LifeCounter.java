/*
 * Keeps a life count that starts at 3, can be raised back to at most 3 and lowered without limit,
 * and draws one image per remaining life; readState restores the count from a stream.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class LifeCounter
{

    public void readState(DataInputStream dis)
            throws IOException
         {
        lives = dis.readInt();
    }

    public LifeCounter(SpriteImage image)
    {
        this.image = image;
        lives = 3;
    }

    public final void resetLives()
    {
        lives = 3;
    }

    public final void loseLife()
    {
        // There is no lower bound; isDead reports any count of 0 or less.
        lives--;
    }

    public final void gainLife()
    {
        if(lives < 3)
            lives++;
    }

    public final boolean isDead()
    {
        return lives <= 0;
    }

    public void draw(Graphics g, double scale, int x, int y)
    {
        // One life image per life, side by side left of the play area, in field units.
        for(int i = 0; i < lives; i++)
        {
            g.drawImage(image.image, (int)((40 + i * 30) * scale + x), (int)(440 * scale + y), Graphics.TOP | Graphics.LEFT);
        }
    }

    private int lives;
    private SpriteImage image;
}
