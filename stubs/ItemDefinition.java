/*
 * Stand-in for the game client: an item's definition, with its name. The stand-in has no item
 * models, so its icon renderer draws nothing.
 */
public final class ItemDefinition {
	public String aString2643;

	ItemDefinition(String name) {
		aString2643 = name;
	}

	/** Renders the item's icon at that amount as 36 by 32 ARGB pixels; null, as there is no model. */
	public int[] method1146(int amount, boolean unused, Class200 toolkit, byte unused2, Object unused3, Object unused4, Class200 toolkit2, int unused5, int unused6, int unused7) {
		return null;
	}
}
