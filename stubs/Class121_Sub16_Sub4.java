/*
 * Stand-in for the game client: holds the item definitions.
 */
public final class Class121_Sub16_Sub4 {
	public static ObjTypeList obj_type_list = new ObjTypeList();
}
