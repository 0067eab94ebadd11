/*
 * Stand-in for the game client: the other players around the local player, by player index.
 */
public final class Class134_Sub2 {
	public static PlayerEntity[] localPlayerEntities = new PlayerEntity[2048];
}
