/*
 * Sprite drawn as two stacked images: a frame chosen by index from one of two frame sets, then a
 * step image on top. Callers choose both with setFrame and setStep before the next draw.
 */
import javax.microedition.lcdui.Graphics;

public class Aimer extends Sprite {

	private int frame;
	private int step;
	private SpriteImage[] stepFrames;
	private SpriteImage[] highFrames;
	private SpriteImage[] lowFrames;
	int offsetX = 15;
	int offsetY = 7;
	public Aimer(int i, int j, SpriteImage as[], SpriteImage as1[], SpriteImage as2[]) {
		// Fixed bounds in Rect's argument order: left 276, top 362, right 362, bottom 438.
		super(new Rect(276, 362, 362, 438));
		frame = i;
		step = j;
		stepFrames = as;
		highFrames = as1;
		lowFrames = as2;
	}

	public void setFrame(int i) {
		frame = i;
	}

	public void setStep(int i) {
		step = i;
	}

	/**
	 * Uses the high- or low-quality frame set according to Settings.useNormalImages().
	 */
	public final void draw(Graphics g, double scale, int dx, int dy) {
		if (Settings.useNormalImages()) { 
			drawImage(highFrames[frame], 302, 390, g, scale, dx, dy);  
		} else {
			drawImage(lowFrames[frame], 302, 390, g, scale, dx, dy); 
		}
		// step is 1-based, from 1 to stepFrames.length: step 1 draws stepFrames[0]. It is drawn
		// last so it lies over the frame, at (268 + 15, 356 + 7) = (283, 363).
		drawImage(stepFrames[step - 1], 268 + offsetX, 356 + offsetY, g, scale, dx, dy);
	}

}
