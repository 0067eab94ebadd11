/*
 * Stand-in for the game client: an entity in the scene, a player or an NPC, with its place,
 * whom it faces and its latest health bar.
 */
public class Class334_Sub2_Sub6 {
	public int index;
	/** The entity faced: an NPC index, a player index plus 32768, or -1 for none. */
	public int faceEntity = -1;
	/** The entity's centre in scene units, 512 a tile. */
	public int bound_extents_x;
	public int bound_extents_z;
	public int height_level;
	/** The entity's tile, counted from the scene's corner. */
	public int[] anIntArray9362 = new int[1];
	public int[] anIntArray9356 = new int[1];
	/** The latest health bar: the health left, out of the scale. */
	public int health_ratio;
	public int health_scale;

	/** Puts the entity on a world tile of the current scene. */
	public void setTile(int worldX, int worldY, int plane) {
		anIntArray9362[0] = worldX - Class92.region_x;
		anIntArray9356[0] = worldY - FileOnDisk.region_z;
		bound_extents_x = anIntArray9362[0] * 512 + 256;
		bound_extents_z = anIntArray9356[0] * 512 + 256;
		height_level = plane;
	}
}
