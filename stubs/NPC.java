/*
 * Stand-in for the game client: an NPC in the scene.
 */
public final class NPC extends Class334_Sub2_Sub6 {
	public Class78 aClass78_9555;
}
