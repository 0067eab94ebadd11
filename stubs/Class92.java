/*
 * Stand-in for the game client: the world x of the loaded scene's south-west corner.
 */
public final class Class92 {
	public static int region_x = 3148;
}
