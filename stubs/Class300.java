/*
 * Stand-in for the game client: holds the graphics toolkit the game view draws with.
 */
public final class Class300 {
	public static Class200 graphics_toolkit;
}
