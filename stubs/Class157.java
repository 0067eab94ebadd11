/*
 * Stand-in for the game client: holds the sprite archive, which the stand-in doesn't have.
 */
public final class Class157 {
	public static Class219 aClass219_2027;
}
