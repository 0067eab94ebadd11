/*
 * Stand-in for the game client: the stand-in's ground is flat, so every height is 0.
 */
public final class GameWorld {
	public static int get_height(int sceneY, int sceneX, int level, int plane) {
		return 0;
	}
}
