import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A pillar made of a head image and repeated body segments.
 */
public class ImageColumn
{
  /** horizontal position of the head */
  int originX = 200;
  
  /** real ypos for the head == headY + 28 * count */
  int headY = 4;
  
  /** vertical offset of the body segments */
  int rowTop = 6;
  
  /** head image */
  private SpriteImage headSprite;
  
  /** body image */
  private SpriteImage bodySprite;
  
  /** how many segments the pillar has */
  private int count;
  
  /**
   * Constructor for a pillar
   * 
   * @param head top part of the pillar
   * @param body one segment of the pillar
   */
  public ImageColumn(SpriteImage head, SpriteImage body)
  {
    this.headSprite = head;
    this.bodySprite = body;
    count = 0;
  }
  
  /**
   * Reads the pillar's state (ie number of segments of the pillar)
   * 
   * @param in the stream for the state
   * @throws IOException if state can't be read
   */
  public void read(DataInputStream in) throws IOException
  {
    count = in.readInt();
  }
  
  /**
   * Adds another segment to the pillar
   */
  public void advance()
  {
    count++;
  }
  
  /**
   * Checks if the pillar has any segment
   * 
   * @return true if the pillar has at least one segment
   */
  public boolean isComplete()
  {
    return count > 0;
  }
  
  /**
   * Draws the pillar: body segments at two horizontal positions and the head below them
   * 
   * @param g the Graphics to draw on
   * @param ratio ratio to which the game is scaled to
   * @param dx horizontal translation
   * @param dy vertical translation
   */
  public void draw(Graphics g, double ratio, int dx, int dy)
  {
    /* when shifted down, start above the top so the gap is filled too */
    for (int i = (dy > 0 ? -((dy / (int)(28 * ratio)) + 1) : 0); i < count; i++) {
      // Each segment is 28 units tall; both copies share one y, 4 units above rowTop + 28 * i.
      g.drawImage(bodySprite.image, (int)(235 * ratio + dx), (int)((rowTop + 28 * i - 4) * ratio + dy), 0);
      g.drawImage(bodySprite.image, (int)(391 * ratio + dx), (int)((rowTop + 28 * i - 4) * ratio + dy), 0);
    }
    
    // The head sits below the last segment, so adding a row moves it down 28 units scaled by
    // ratio.
    g.drawImage(headSprite.image, (int) (originX * ratio + dx), (int)((headY + 28 * count) * ratio + dy), 0);
  }
}
