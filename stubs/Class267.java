/*
 * Stand-in for the game client: a font drawing with the current graphics toolkit, its shadow one
 * pixel down and right. Colours are ARGB.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public final class Class267 {
	private static final Font FONT = new Font(Font.SANS_SERIF, Font.BOLD, 11);

	/** Draws text centred on x, its baseline on y. */
	public void method1470(int argb, int y, String text, boolean shadow, int x, int shadowArgb) {
		Graphics2D g = Class300.graphics_toolkit.graphics;
		draw(g, text, x - g.getFontMetrics(FONT).stringWidth(text) / 2, y, argb, shadow, shadowArgb);
	}

	/** Draws text from x, its baseline on y. */
	public void method1472(int y, byte unused, int shadowArgb, int argb, String text, int x) {
		draw(Class300.graphics_toolkit.graphics, text, x, y, argb, true, shadowArgb);
	}

	private static void draw(Graphics2D g, String text, int x, int y, int argb, boolean shadow, int shadowArgb) {
		g.setFont(FONT);
		if (shadow) {
			g.setColor(new Color(shadowArgb, true));
			g.drawString(text, x + 1, y + 1);
		}
		g.setColor(new Color(argb, true));
		g.drawString(text, x, y);
	}
}
