/*
 * Stand-in for the game client: loads an interface from the cache. The stand-in has no cache, so
 * nothing is loaded.
 */
public final class Class121_Sub7 {
	public static void method2110(int interfaceId, int unused) {
	}
}
