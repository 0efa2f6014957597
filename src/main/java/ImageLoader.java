/*
 * Background thread that loads sprite images in a fixed order into the SpriteImage slots
 * GameScreen2 exposes, scaled by the factor given at construction. The loaded count is reset first
 * and advances once per image, so the screen can follow progress. setExtraLoading marks the switch
 * from launcher and bubble images to the frozen and fixed sets. cancel clears running, which each
 * image load checks.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

class ImageLoader extends Thread {

	private final GameScreen2 screen;
	private volatile boolean running;
	private final double scale;

	public ImageLoader(GameScreen2 gamescreen, double d) {
		screen = gamescreen;
		running = true;
		scale = d;
	}

	public void run() {
		int i = 0;

		try {
			// Progress restarts at zero on every run.
			GameScreen2.setLoadedCount(screen, 0);
			loadImage(GameScreen2.getBlinkImage(screen), "bubble_blink.png");

			loadImage(GameScreen2.getCompressorImage(screen), "compressor.png");

			loadImage(GameScreen2.getCompressorBodyImage(screen),
					"compressor_body.png");

			for (i = 0; i < GameScreen2.getLauncherImages(screen).length; i++) {
				loadImage(GameScreen2.getLauncherImages(screen)[i],
						"launcher/launcher_" + (i + 1) + ".png");
			}

			for (i = 0; i < GameScreen2.getBubbleImages(screen).length; i++) {
				loadImage(GameScreen2.getBubbleImages(screen)[i],
						"bubble_" + (i + 1) + ".png");
			}

			// A cancel during the first group skips setExtraLoading and the second group.
			if (!running)
				return;
			GameScreen2.setExtraLoading(screen, true);

			for (i = 0; i < GameScreen2.getFrozenImages(screen).length; i++) {
				loadImage(GameScreen2.getFrozenImages(screen)[i],
						"frozen_" + (i + 1) + ".png");
			}

			for (i = 0; i < GameScreen2.getFixedImages(screen).length; i++) {
				loadImage(GameScreen2.getFixedImages(screen)[i], "fixed_" + (i + 1) + ".png");
			}
		} catch (Exception exception) {
			return;
		}

	}

	/**
	 * A null target falls back to the default image. An image is reloaded only if it is missing or
	 * its scale differs. Otherwise it is just counted, so the loaded count still
	 * advances.
	 */
	private void loadImage(SpriteImage spriteimage, String s) throws IOException {
		if (!running)
			return;
		if (spriteimage == null)
			spriteimage = GameScreen2.getDefaultImage(screen);

		if (spriteimage.image == null || spriteimage.scale != scale) {
			// a scale of about 1 keeps the original image
			if (scale <= 0.99999D || scale >= 1.00001D) {
				spriteimage.image = null;
				Image image = Image.createImage("/image/" + s);
				GameScreen2.countLoadedImage(screen);
				// A 40 by 40 image at scale 1.5 becomes 60 by 60 through enlargeImage; at 0.5 it
				// becomes 20 by 20 through shrinkImage.
				int width = (int) (image.getWidth() * scale);
				int height = (int) (image.getHeight() * scale);
				if (scale > 1.0D)
					image = GameScreen2.enlargeImage(image, width, height);
				else
					image = GameScreen2.shrinkImage(image, width, height);

				// Checked after scaling; a cancel here leaves the slot's image null, since it was
				// cleared above.
				if (!running)
					return;
				spriteimage.image = image;
				spriteimage.scale = scale;
			} else {
				spriteimage.image = null;
				Image image = Image.createImage("/image/" + s);
				GameScreen2.countLoadedImage(screen);

				spriteimage.image = image;
				spriteimage.scale = scale;

			}
		} else {
			GameScreen2.countLoadedImage(screen);
		}

	}

	public void cancel() {
		running = false;
	}

	static double getScale(ImageLoader imageloader) {
		return imageloader.scale;
	}
}
