/*
 * Stand-in for the game client: an NPC's definition, of which the plugins read the name.
 */
public final class Class78 {
	public String aString1045;

	public Class78(String name) {
		aString1045 = name;
	}
}
