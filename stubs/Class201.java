/*
 * Stand-in for the game client: holds the loaded interfaces' components, of which the stand-in
 * has none.
 */
public final class Class201 {
	public static RtInterface[][] aClass327ArrayArray2538;
}
