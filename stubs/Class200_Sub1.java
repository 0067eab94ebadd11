/*
 * Stand-in for the game client: the game view's toolkit, which knows its viewport's size.
 */
import java.awt.image.BufferedImage;

public final class Class200_Sub1 extends Class200 {
	public int anInt5133;
	public int anInt5059;

	public Class200_Sub1(BufferedImage image) {
		super(image);
		anInt5133 = image.getWidth();
		anInt5059 = image.getHeight();
	}
}
