/*
 * Stand-in for the game client: the world y of the loaded scene's south-west corner.
 */
public final class FileOnDisk {
	public static int region_z = 3148;
}
