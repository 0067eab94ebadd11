/*
 * The colours every sidebar panel paints with: a plain dark theme with an orange brand colour.
 */
import java.awt.Color;

/** Shared sidebar colours. */
public final class RuneLiteColorScheme {
	public static final Color DARKER_GRAY_COLOR = new Color(30, 30, 30);
	public static final Color DARK_GRAY_COLOR = new Color(40, 40, 40);
	public static final Color LIGHT_GRAY_COLOR = new Color(165, 165, 165);
	public static final Color TEXT_COLOR = new Color(198, 198, 198);
	public static final Color BORDER_COLOR = new Color(60, 60, 60);
	public static final Color BRAND_ORANGE = new Color(220, 138, 0);
	public static final Color BRAND_ORANGE_TRANSPARENT = new Color(220, 138, 0, 120);

	private RuneLiteColorScheme() {
	}
}
