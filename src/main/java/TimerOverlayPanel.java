/*
 * Paints the GameTimers entries as a grid of dark boxes with countdown text, using Java2D rather
 * than the game toolkit. It repaints every 500 ms and on each GameTimers change. It rejects every
 * mouse hit, so input reaches whatever lies beneath it.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Timer;

public final class TimerOverlayPanel extends JComponent
{
	private static final long serialVersionUID = 1L;
	private static final int CELL = 42;
	private static final int GAP = 3;
	private static final int COLUMNS = 4;

	public TimerOverlayPanel()
	{
		setOpaque(false);
		setFocusable(false);
		setEnabled(false); // events pass through to the components below.

		Timer redrawTimer = new Timer(500, e -> repaint());
		redrawTimer.start();
		GameTimers.addChangeListener(new Runnable()
		{
			@Override
			public void run()
			{
				repaint();
			}
		});
	}

	@Override
	public boolean contains(int x, int y)
	{
		// Never claim the mouse, so all input passes through.
		return false;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		if (!GameTimers.enabled || !GameTimers.overlayEnabled) return;
		List<GameTimers.TimerEntry> timers = GameTimers.getTimers();
		if (timers.isEmpty()) return;

		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Font amountFont = getFont().deriveFont(Font.BOLD, 11f);
		g2.setFont(amountFont);

		// Grid anchored at the top-left corner.
		int startX = 8;
		int startY = 8;

		for (int i = 0; i < timers.size(); i++)
		{
			GameTimers.TimerEntry entry = timers.get(i);
			int col = i % COLUMNS;
			int row = i / COLUMNS;
			int x = startX + col * (CELL + GAP);
			int y = startY + row * (CELL + GAP);
			// Entries fill four columns left to right and then wrap to the next row. Entry 5 lands
			// at column 1, row 1, which is x 53, y 53.
			paintTimer(g2, entry, x, y);
		}
		g2.dispose();
	}

	private void paintTimer(Graphics2D g2, GameTimers.TimerEntry entry, int x, int y)
	{
		// Small dark box.
		g2.setColor(new Color(20, 20, 20, 170));
		g2.fillRect(x, y, CELL, CELL);
		g2.setColor(new Color(70, 70, 70, 210));
		g2.drawRect(x, y, CELL, CELL);

		// Centered time text with a drop shadow.
		String time = format(entry.remainingMs());
		int w = g2.getFontMetrics().stringWidth(time);
		g2.setColor(new Color(0, 0, 0, 170));
		// The shadow is the same text drawn one pixel right and down. It is drawn first so the
		// green text sits on top of it.
		g2.drawString(time, x + (CELL - w) / 2 + 1, y + 14 + 1);
		g2.setColor(new Color(190, 255, 190));
		g2.drawString(time, x + (CELL - w) / 2, y + 14);
	}

	/** Formats as m:ss from one minute up, seconds only below. */
	private static String format(long ms)
	{
		// Rounding up to whole seconds means a positive remainder never shows 0. For example,
		// 61,001 ms becomes 62 s, printed as "1:02", and 999 ms prints "1".
		long seconds = (ms + 999L) / 1000L;
		long minutes = seconds / 60L;
		seconds %= 60L;
		if (minutes > 0L) return minutes + ":" + (seconds < 10L ? "0" : "") + seconds;
		return Long.toString(seconds);
	}

	@Override
	public Dimension getPreferredSize()
	{
		// The preferred size matches the client area, so the overlay can cover the whole game
		// view.
		return new Dimension(Class104.client_width, Class74.client_height);
	}
}
