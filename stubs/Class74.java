/*
 * Stand-in for the game client: the game view's height.
 */
public final class Class74 {
	public static int client_height = 503;
}
