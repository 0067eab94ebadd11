/*
 * Stand-in for the game client: a sprite, drawn by the toolkit that made it.
 */
import java.awt.image.BufferedImage;

public final class Class325 {
	private final Class200 toolkit;
	private final BufferedImage image;

	Class325(Class200 toolkit, BufferedImage image) {
		this.toolkit = toolkit;
		this.image = image;
	}

	/** Draws the sprite scaled to width by height. */
	public void method1841(int x, int y, int width, int height) {
		toolkit.graphics.drawImage(image, x, y, width, height, null);
	}
}
