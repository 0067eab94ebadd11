/*
 * Stand-in for the game client: a table of nodes, in the order they were added.
 */
import java.util.ArrayList;

public final class Class205 extends ArrayList<Class121> {
	private static final long serialVersionUID = 1L;

	/** The number of nodes. */
	public int method1122(int unused) {
		return size();
	}

	/** Copies the nodes into the given array, as many as it holds. */
	public void method1124(byte unused, Class121[] out) {
		for (int i = 0; i < out.length && i < size(); i++) {
			out[i] = get(i);
		}
	}
}
