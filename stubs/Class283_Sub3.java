/*
 * Stand-in for the game client: the mouse listener of the game view, which knows where the mouse
 * is over it, or -1 when it is off the view.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class Class283_Sub3 extends MouseAdapter {
	public static final Class283_Sub3 mouse_listener = new Class283_Sub3();

	private volatile int x = -1;
	private volatile int y = -1;

	public int get_mouse_x(byte unused) {
		return x;
	}

	public int get_mouse_y(int unused) {
		return y;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		x = e.getX();
		y = e.getY();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		x = -1;
		y = -1;
	}
}
