/*
 * Stand-in for the game client: holds the toolkit's error handler, which the stand-in doesn't set.
 */
public final class ErrorUtilities {
	public static Interface1 anInterface1_1652;
}
