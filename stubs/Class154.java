/*
 * Stand-in for the game client: holds the font the plugins draw their text with.
 */
public final class Class154 {
	public static Class267 aClass267_1996 = new Class267();
}
