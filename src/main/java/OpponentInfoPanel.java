/*
 * Shows the opponent currently reported by OpponentInfo as a sidebar card with its name, its type
 * and age, a hitpoints line and a drawn health bar. The widgets are built once, and refresh()
 * rewrites all of them from OpponentInfo's static state. refresh() runs at construction, on every
 * OpponentInfo change signal, and every 500 ms, so the "updated Ns ago" age keeps counting up even
 * when no new event arrives.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public final class OpponentInfoPanel implements RuneLiteSidebar.PluginPanel {
	private final JPanel root = new JPanel(new BorderLayout(0, 8));
	private final JCheckBox enabledBox;
	private final JLabel name;
	private final JLabel type;
	private final JLabel estimate;
	private final RuneLiteHpBar hpBar;
	private final Timer refreshTimer;

	public OpponentInfoPanel() {
		root.setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);
		root.setBorder(new EmptyBorder(10, 10, 10, 10));

		JLabel title = new JLabel("Opponent Info");
		title.setFont(title.getFont().deriveFont(Font.BOLD, 13f));
		title.setForeground(RuneLiteColorScheme.BRAND_ORANGE);

		// The box starts from OpponentInfo.enabled and writes back on click. refresh() re-selects
		// it from the same flag, so a change made elsewhere, such as in the Plugins list, shows up
		// here.
		enabledBox = new JCheckBox("Enabled", OpponentInfo.enabled);
		enabledBox.setOpaque(false);
		enabledBox.setForeground(RuneLiteColorScheme.TEXT_COLOR);
		enabledBox.addActionListener(e -> OpponentInfo.setEnabled(enabledBox.isSelected()));

		JPanel header = new JPanel(new BorderLayout(6, 0));
		header.setOpaque(false);
		header.add(title, BorderLayout.WEST);
		header.add(enabledBox, BorderLayout.EAST);

		JPanel card = new JPanel(new BorderLayout(0, 8));
		card.setBackground(RuneLiteColorScheme.DARK_GRAY_COLOR);
		card.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(RuneLiteColorScheme.BORDER_COLOR, 1),
			new EmptyBorder(10, 10, 10, 10)
		));

		name = new JLabel("No opponent");
		name.setForeground(RuneLiteColorScheme.TEXT_COLOR);
		name.setFont(name.getFont().deriveFont(Font.BOLD, 14f));

		type = new JLabel("Attack an NPC or player to populate this panel.");
		type.setForeground(RuneLiteColorScheme.LIGHT_GRAY_COLOR);

		estimate = new JLabel("Hitpoints: --");
		estimate.setForeground(RuneLiteColorScheme.TEXT_COLOR);
		estimate.setFont(estimate.getFont().deriveFont(Font.BOLD, 13f));

		hpBar = new RuneLiteHpBar();
		// Only the height matters, because BorderLayout.CENTER stretches the bar to the card's
		// width.
		hpBar.setPreferredSize(new Dimension(1, 22));

		JPanel topLabels = new JPanel(new GridLayout(0, 1, 0, 4));
		topLabels.setOpaque(false);
		topLabels.add(name);
		topLabels.add(type);

		JPanel bottomLabels = new JPanel(new GridLayout(0, 1, 0, 4));
		bottomLabels.setOpaque(false);
		bottomLabels.add(estimate);

		card.add(topLabels, BorderLayout.NORTH);
		card.add(hpBar, BorderLayout.CENTER);
		card.add(bottomLabels, BorderLayout.SOUTH);

		root.add(header, BorderLayout.NORTH);
		root.add(card, BorderLayout.CENTER);

		Runnable refreshRunnable = new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		};

		OpponentInfo.addChangeListener(refreshRunnable);
		// A javax.swing.Timer fires on the event dispatch thread, so this periodic refresh may
		// update the labels directly.
		refreshTimer = new Timer(500, e -> refresh());
		refreshTimer.start();
		refresh();
	}

	private void refresh() {
		enabledBox.setSelected(OpponentInfo.enabled);
		OpponentInfo.Opponent opponent = OpponentInfo.getCurrent();
		// With no opponent, the placeholder texts come back and the bar gets -1, so it draws only
		// the empty red track.
		if (opponent == null) {
			name.setText("No opponent");
			type.setText("Attack an NPC or player to populate this panel.");
			estimate.setText("Hitpoints: --");
			hpBar.setHealth(-1, "--");
			return;
		}

		// This counts whole seconds and truncates, so an update 2999 ms ago shows as "2s ago".
		long secondsAgo = (System.currentTimeMillis() - opponent.updatedAt) / 1000L;
		name.setText(opponent.name);
		type.setText(opponent.type + " • updated " + secondsAgo + "s ago");
		String hpText = opponent.hpText;
		// A missing, empty or "?" hpText falls back to the percentage. For example, 42 gives
		// "42%", while a negative percent gives "--".
		if (hpText == null || hpText.length() == 0 || "?".equals(hpText)) {
			hpText = opponent.healthPercent >= 0 ? opponent.healthPercent + "%" : "--";
		}
		estimate.setText("Hitpoints: " + hpText);
		hpBar.setHealth(opponent.healthPercent, hpText);
	}

	@Override
	public String getName() {
		return "Opponent Info";
	}

	@Override
	public String getTabLabel() {
		return "OI";
	}

	@Override
	public JComponent getPanel() {
		return root;
	}

	/**
	 * Draws a rounded health bar: a red track, a green fill for the known percentage, and centred
	 * text with a one-pixel shadow.
	 */
	private static final class RuneLiteHpBar extends JComponent {
		private static final long serialVersionUID = 1L;
		private static final Color MISSING_HP = new Color(110, 20, 20);
		private static final Color CURRENT_HP = new Color(45, 184, 61);
		private static final Color BORDER = new Color(25, 25, 25);
		private static final Color TEXT = Color.WHITE;
		private static final Color TEXT_SHADOW = new Color(0, 0, 0, 190);

		private int percent = -1;
		private String text = "--";

		RuneLiteHpBar() {
			setOpaque(false);
			setMinimumSize(new Dimension(1, 22));
		}

		void setHealth(int percent, String text) {
			// Negative input becomes -1 and other values are clamped to 0..100. For example, 150
			// becomes 100 and -5 becomes -1, while 0 stays 0 and draws no green.
			this.percent = percent < 0 ? -1 : Math.max(0, Math.min(100, percent));
			this.text = text == null ? "--" : text;
			repaint();
		}

		@Override
		protected void paintComponent(Graphics graphics) {
			super.paintComponent(graphics);
			// Drawing on a copy keeps the hints, clip and font set below out of the caller's
			// Graphics; the finally block disposes the copy.
			Graphics2D g = (Graphics2D) graphics.create();
			try {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

				int x = 0;
				int y = 1;
				int width = Math.max(1, getWidth());
				// One pixel is left free above and below the bar. Both sizes stay at least 1
				// before layout assigns real ones.
				int height = Math.max(1, getHeight() - 2);
				int arc = 4;

				g.setColor(MISSING_HP);
				g.fillRoundRect(x, y, width, height, arc, arc);

				if (percent >= 0) {
					// With a width of 200 and percent 37, the fill is round(74.0) = 74 px.
					int greenWidth = (int) Math.round(width * (percent / 100.0));
					if (greenWidth > 0) {
						// The full rounded shape is painted through a clip of the fill width, so
						// the left corners stay rounded and the green ends in a straight edge.
						// The fill clip narrows Swing's own, which is then put back.
						Shape clip = g.getClip();
						g.clipRect(x, y, greenWidth, height);
						g.setColor(CURRENT_HP);
						g.fillRoundRect(x, y, width, height, arc, arc);
						g.setClip(clip);
					}
				}

				g.setStroke(new BasicStroke(1f));
				g.setColor(BORDER);
				g.drawRoundRect(x, y, width - 1, height - 1, arc, arc);

				Font font = getFont().deriveFont(Font.BOLD, 12f);
				g.setFont(font);
				FontMetrics metrics = g.getFontMetrics(font);
				int textX = (width - metrics.stringWidth(text)) / 2;
				// Centres the font's height in the bar and adds the ascent to find the baseline.
				// Text wider than the bar gets a negative x and is clipped on both sides.
				int textY = y + (height - metrics.getHeight()) / 2 + metrics.getAscent();
				g.setColor(TEXT_SHADOW);
				g.drawString(text, textX + 1, textY + 1);
				g.setColor(TEXT);
				g.drawString(text, textX, textY);
			} finally {
				g.dispose();
			}
		}
	}
}
