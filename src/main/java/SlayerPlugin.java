/*
 * Holds Slayer task state in static fields. updateState and updateBlocks write that state; the
 * sidebar panel and drawOverlay read it, and drawOverlay paints a task-count box on the game
 * canvas. Mutators and getters synchronize on the class, and every change calls notifyChanged,
 * which runs the listeners later on the Swing event thread. XP per hour is measured from a session
 * baseline. The baseline is set on the first update, whenever XP drops below it, and on
 * resetXpHour once an update has come.
 */
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public final class SlayerPlugin
{
	public static final int SCRIPT_STATE = 615200;
	public static final int SCRIPT_BLOCKS = 615201;

	public static boolean enabled = true;
	public static boolean overlayEnabled = true;

	private static String taskName = "";
	private static int remaining;
	private static int total;
	private static int streak;
	private static int slayerXp;
	private static int sessionStartXp = -1;
	private static long sessionStartTime;
	/**
	 * There are always exactly six slots, with an empty string for an unused one. getBlocked hands
	 * out a copy, so callers cannot change these slots.
	 */
	private static final String[] blocked = new String[] { "", "", "", "", "", "" };
	private static final List<Runnable> listeners = new ArrayList<Runnable>();

	private SlayerPlugin() { }

	public static synchronized void setEnabled(boolean value) { enabled = value; notifyChanged(); }
	public static synchronized void setOverlayEnabled(boolean value) { overlayEnabled = value; notifyChanged(); }

	public static synchronized void updateState(String task, int rem, int max, int slayerStreak, int xp)
	{
		taskName = task == null ? "" : task; remaining = Math.max(0, rem); total = Math.max(0, max); streak = Math.max(0, slayerStreak); slayerXp = Math.max(0, xp);
		// The check uses the raw xp argument, not the clamped field. A first update, or a value
		// below the previous baseline, restarts the session clock.
		if (sessionStartXp < 0 || xp < sessionStartXp) { sessionStartXp = xp; sessionStartTime = System.currentTimeMillis(); }
		notifyChanged();
	}

	public static synchronized void updateBlocks(String[] names)
	{
		// Names past the sixth are dropped, and missing or null entries become empty strings.
		for (int i = 0; i < blocked.length; i++) blocked[i] = names != null && i < names.length && names[i] != null ? names[i] : "";
		notifyChanged();
	}

	public static synchronized String getTaskName() { return taskName; }
	public static synchronized int getRemaining() { return remaining; }
	public static synchronized int getTotal() { return total; }
	public static synchronized int getStreak() { return streak; }
	public static synchronized String[] getBlocked() { return blocked.clone(); }

	public static synchronized int getXpPerHour()
	{
		long ms = System.currentTimeMillis() - sessionStartTime;
		if (sessionStartXp < 0 || ms < 1_000L) return 0;
		// The rate is gained XP scaled to one hour: 5,000 XP over 1,800,000 ms gives 5000 ×
		// 3,600,000 / 1,800,000 = 10,000. A session under one second returns 0 so that a tiny
		// divisor cannot inflate the rate. The long result is capped at Integer.MAX_VALUE before
		// the int cast.
		return (int) Math.min(Integer.MAX_VALUE, Math.max(0, slayerXp - sessionStartXp) * 3_600_000L / ms);
	}

	public static synchronized void resetXpHour() { if (sessionStartXp >= 0) sessionStartXp = slayerXp; sessionStartTime = System.currentTimeMillis(); notifyChanged(); }

	public static void addChangeListener(Runnable r) { if (r != null) synchronized (SlayerPlugin.class) { listeners.add(r); } }

	private static void notifyChanged()
	{
		final List<Runnable> copy;
		// The list is copied under the lock, and the copy is run later on the event thread.
		// Synchronized setters that call this therefore never run listener code while holding the
		// class lock.
		synchronized (SlayerPlugin.class) { copy = new ArrayList<Runnable>(listeners); }
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run() { for (Runnable r : copy) r.run(); }
		});
	}

	public static void drawOverlay(int canvasWidth, int canvasHeight)
	{
		// The render thread draws from one copy of the task, taken under the lock the setters hold.
		final String taskName; final int remaining, total;
		synchronized (SlayerPlugin.class) { taskName = SlayerPlugin.taskName; remaining = SlayerPlugin.remaining; total = SlayerPlugin.total; }
		if (!enabled || !overlayEnabled || remaining <= 0 || taskName.length() == 0 || Class300.graphics_toolkit == null) return;
		try
		{
			Class200 toolkit = Class300.graphics_toolkit;
			int cell = 42;
			int gap = 3;
			int columns = 4;

			// Placed right after the timer boxes, sharing their grid.
			int idx = GameTimers.getTimers().size();
			// The box takes grid slot idx, directly after the timer boxes. rows counts the timers
			// plus this box, rounded up to whole rows. With 5 timers, idx is 5, rows is (6 + 3) /
			// 4 = 2, col is 1 and row is 1.
			int rows = Math.max(1, (idx + 1 + columns - 1) / columns);

			// Left edge, above the chatbox.
			int positionX = 8;
			int positionY = Math.max(8, canvasHeight - 166);

			// Stack upwards from the chatbox if multiple rows exist.
			int y = Math.max(8, positionY - 4 - rows * cell - (rows - 1) * gap);

			int col = idx % columns;
			int row = idx / columns;
			// Tracing that case with canvasHeight 600: positionY is 434, and y starts at 434 − 4 −
			// 84 − 3 = 343. Row 1 then moves y to 388, and column 1 puts x at 53.
			int x = positionX + col * (cell + gap);
			y = y + row * (cell + gap);

			toolkit.method1085(x, y, cell, cell, 0x99464646, 1);
			Class325 icon = GameTimers.getOverlayItemSprite(toolkit, 4155);
			if (icon != null) icon.method1841(x + 3, y + 8, 36, 32);

			// Show the remaining task count on the icon.
			Class267 font = Class154.aClass267_1996;
			if (font != null) font.method1470(0xffbfff80, y + 13, Integer.toString(remaining), true, x + cell / 2, 0xff000000);

			// Tooltip: task, total, remaining.
			if (Class283_Sub3.mouse_listener == null) return;
			int mx = Class283_Sub3.mouse_listener.get_mouse_x((byte) -90);
			int my = Class283_Sub3.mouse_listener.get_mouse_y(74);
			// The tooltip is drawn only while the mouse is inside the box, with the right and
			// bottom edges excluded.
			if (mx < x || mx >= x + cell || my < y || my >= y + cell) return;
			if (font == null) return;
			int tipW = 200;
			int tipH = 38;
			int tipX = x + cell + 5;
			int tipY = y + 2;
			// The tooltip flips to the left of the box when it would pass the right edge, and is
			// pushed up when it would pass the bottom edge.
			if (tipX + tipW > canvasWidth - 4) tipX = Math.max(4, x - tipW - 5);
			if (tipY + tipH > canvasHeight - 4) tipY = Math.max(4, canvasHeight - tipH - 4);
			toolkit.C(tipX, tipY, tipW, tipH, 0xb0141414, 1);
			toolkit.method1085(tipX, tipY, tipW, tipH, 0xcc464646, 1);
			int done = Math.max(0, total - remaining);
			String line2 = "Progress: " + done + " / " + total + "  (" + remaining + " remaining)";
			font.method1470(0xffffffff, tipY + 15, taskName, true, tipX + tipW / 2, 0xff000000);
			font.method1470(0xffbfff80, tipY + 31, line2, true, tipX + tipW / 2, 0xff000000);
		}
		catch (Throwable ignored)
		{
		}
	}
}
