/*
 * Stand-in for the game client: an interface component with its texts and sprite. The stand-in
 * loads no interfaces, so it has no sprite to give.
 */
public final class RtInterface {
	public String aString4106;
	public String aString4120;
	public String aString4198;
	public String aString4240;
	public String[] aStringArray4165;
	public int anInt4144;

	public Class325 method1851(int unused, Class200 toolkit) {
		return null;
	}
}
