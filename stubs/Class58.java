/*
 * Stand-in for the game client: the local player, who starts on tile 3200, 3200, plane 0.
 */
public final class Class58 {
	public static PlayerEntity selfPlayer = new PlayerEntity();

	static {
		selfPlayer.displayName = "You";
		selfPlayer.setTile(3200, 3200, 0);
	}
}
