/*
 * Stand-in for the game client: holds the archive a new toolkit loads its shaders from, which the
 * stand-in doesn't have.
 */
public final class Class191 {
	public static Class219 aClass219_2449;
}
