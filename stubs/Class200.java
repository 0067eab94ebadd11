/*
 * Stand-in for the game client: the graphics toolkit, drawing into an image with Java2D. Colours
 * are ARGB, and the last argument of the drawing calls, the blend mode, is left to Java2D's alpha
 * blending. na projects scene units straight down, 32 pixels a tile, with the local player at the
 * image's centre and north up.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Class200 {
	/** Pixels one tile of 512 scene units spans. */
	public static final int TILE_PIXELS = 32;

	final BufferedImage image;
	final Graphics2D graphics;

	public Class200(BufferedImage image) {
		this.image = image;
		this.graphics = image.createGraphics();
	}

	/** A toolkit drawing into an image of the canvas's size. */
	public static Class200 method1064(int unused, byte unused2, Canvas canvas, int unused3, Class219 archive, Interface1 errors) {
		return new Class200(new BufferedImage(Math.max(1, canvas.getWidth()), Math.max(1, canvas.getHeight()), BufferedImage.TYPE_INT_ARGB));
	}

	/** Fills a rectangle. */
	public void C(int x, int y, int width, int height, int argb, int mode) {
		graphics.setColor(new Color(argb, true));
		graphics.fillRect(x, y, width, height);
	}

	/** Outlines a rectangle. */
	public void method1085(int x, int y, int width, int height, int argb, int mode) {
		graphics.setColor(new Color(argb, true));
		graphics.drawRect(x, y, width - 1, height - 1);
	}

	/** Draws a line. */
	public void method1075(int x1, int y1, int x2, int y2, int argb, int mode) {
		graphics.setColor(new Color(argb, true));
		graphics.drawLine(x1, y1, x2, y2);
	}

	/** Fills a row of width pixels. */
	public void e(int x, int y, int width, int argb, int mode) {
		C(x, y, width, 1, argb, mode);
	}

	/** Projects a point in scene units into out as x, y and depth; all three are -1 off the view. */
	public void na(int sceneX, int height, int sceneY, int[] out) {
		int x = image.getWidth() / 2 + (sceneX - Class58.selfPlayer.bound_extents_x) * TILE_PIXELS / 512;
		int y = image.getHeight() / 2 - (sceneY - Class58.selfPlayer.bound_extents_z) * TILE_PIXELS / 512;
		boolean onView = x >= 0 && y >= 0 && x < image.getWidth() && y < image.getHeight();
		out[0] = onView ? x : -1;
		out[1] = onView ? y : -1;
		out[2] = onView ? 0 : -1;
	}

	/** Makes a sprite from ARGB pixels, scanWidth to a row, starting at offset. */
	public Class325 method1062(int[] pixels, int offset, int scanWidth, int width, int height) {
		BufferedImage sprite = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		sprite.setRGB(0, 0, width, height, pixels, offset, scanWidth);
		return new Class325(this, sprite);
	}

	/** Makes a sprite from archive data, of which the stand-in has none. */
	public Class325 method1113(Class160 data, boolean unused) {
		return null;
	}
}
