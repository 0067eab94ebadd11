/*
 * Stand-in for the game client: a player in the scene.
 */
public final class PlayerEntity extends Class334_Sub2_Sub6 {
	public String displayName;

	public String getUsername(boolean unused, boolean unused2) {
		return displayName;
	}
}
