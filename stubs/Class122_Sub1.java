/*
 * Stand-in for the game client: the plane the local player stands on.
 */
public final class Class122_Sub1 {
	public static int anInt7249;
}
