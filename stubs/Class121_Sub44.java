/*
 * Stand-in for the game client: the table node that holds one NPC.
 */
public final class Class121_Sub44 extends Class121 {
	public NPC aClass334_Sub2_Sub6_Sub1_7585;

	public Class121_Sub44(NPC npc) {
		aClass334_Sub2_Sub6_Sub1_7585 = npc;
	}
}
