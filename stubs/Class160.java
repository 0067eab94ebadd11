/*
 * Stand-in for the game client: sprite data read from the sprite archive. The stand-in has no
 * archive, so there is nothing to read.
 */
public final class Class160 {
	public static Class160 method853(Class219 archive, int spriteId, int frame) {
		return null;
	}
}
