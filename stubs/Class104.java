/*
 * Stand-in for the game client: the game view's width.
 */
public final class Class104 {
	public static int client_width = 765;
}
