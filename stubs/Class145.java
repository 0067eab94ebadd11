/*
 * Stand-in for the game client: holds the table of the NPCs around the local player.
 */
public final class Class145 {
	public static Class205 aClass205_1917 = new Class205();
}
