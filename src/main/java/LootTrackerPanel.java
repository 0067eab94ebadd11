/*
 * Builds a sidebar panel that shows what LootTracker has booked: the total kill count, then one
 * section per source, in LootTracker's order, with its name, type and kills over a six-column
 * grid of item cells, each with its icon and amount. refresh rebuilds every section from
 * LootTracker's getters, once when the panel is built and again on each LootTracker change, which
 * already arrives on the Swing event thread. ItemIconCache renders the item icons of this panel
 * and of LootLookupPanel.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

public final class LootTrackerPanel implements RuneLiteSidebar.PluginPanel
{
	private final JPanel root = new JPanel(new BorderLayout(0, 8));
	private final JCheckBox enabledBox;
	private final JLabel kills;
	private final JPanel results;

	public LootTrackerPanel()
	{
		root.setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);
		root.setBorder(new EmptyBorder(10, 10, 10, 10));

		JLabel heading = new JLabel("Loot Tracker");
		heading.setForeground(RuneLiteColorScheme.BRAND_ORANGE);
		heading.setFont(heading.getFont().deriveFont(Font.BOLD, 13f));

		enabledBox = new JCheckBox("Enabled", LootTracker.enabled);
		enabledBox.setOpaque(false);
		enabledBox.setForeground(RuneLiteColorScheme.TEXT_COLOR);
		enabledBox.addActionListener(e -> LootTracker.setEnabled(enabledBox.isSelected()));
		JPanel header = new JPanel(new BorderLayout(6, 0));
		header.setOpaque(false);
		header.add(heading, BorderLayout.WEST);
		header.add(enabledBox, BorderLayout.EAST);

		kills = new JLabel();
		kills.setForeground(RuneLiteColorScheme.LIGHT_GRAY_COLOR);

		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		top.setOpaque(false);
		header.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		top.add(header);
		top.add(Box.createVerticalStrut(8));
		top.add(kills);

		results = new JPanel();
		results.setLayout(new BoxLayout(results, BoxLayout.Y_AXIS));
		results.setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);
		JScrollPane scroll = new JScrollPane(results, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setBorder(BorderFactory.createLineBorder(RuneLiteColorScheme.BORDER_COLOR, 1));
		scroll.getViewport().setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);

		JButton clear = new JButton("Clear");
		clear.addActionListener(e -> LootTracker.clear());

		root.add(top, BorderLayout.NORTH);
		root.add(scroll, BorderLayout.CENTER);
		root.add(clear, BorderLayout.SOUTH);

		LootTracker.addChangeListener(new Runnable()
		{
			public void run()
			{
				refresh();
			}
		});
		refresh();
	}

	private void refresh()
	{
		enabledBox.setSelected(LootTracker.enabled);
		kills.setText("Total kills: " + LootTracker.getTotalKillCount());
		results.removeAll();

		List<LootTracker.LootSource> sources = LootTracker.getSources();
		for (LootTracker.LootSource source : sources)
		{
			results.add(makeSourceSection(source));
		}
		if (sources.isEmpty())
		{
			JLabel empty = new JLabel("No loot tracked yet.");
			empty.setForeground(RuneLiteColorScheme.LIGHT_GRAY_COLOR);
			empty.setBorder(new EmptyBorder(12, 8, 12, 8));
			results.add(empty);
		}

		results.revalidate();
		results.repaint();
	}

	private JComponent makeSourceSection(LootTracker.LootSource source)
	{
		JPanel section = new JPanel(new BorderLayout(0, 0));
		section.setBackground(RuneLiteColorScheme.DARK_GRAY_COLOR);
		section.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, RuneLiteColorScheme.BORDER_COLOR));

		// Example header: "Goblin (NPC)  •  3 kills".
		JLabel title = new JLabel(source.displayName + " (" + source.type + ")  •  " + source.killCount + (source.killCount == 1 ? " kill" : " kills"));
		title.setForeground(RuneLiteColorScheme.TEXT_COLOR);
		title.setFont(title.getFont().deriveFont(Font.BOLD, 11f));
		title.setBorder(new EmptyBorder(7, 7, 7, 7));
		section.add(title, BorderLayout.NORTH);

		List<LootTracker.LootEntry> entries = source.getEntries();
		int columns = 6;
		int rows = (entries.size() + columns - 1) / columns;
		JPanel grid = new JPanel(new GridLayout(rows, columns, 0, 0));
		grid.setOpaque(false);
		for (LootTracker.LootEntry entry : entries)
		{
			grid.add(makeItemCell(entry));
		}
		// Pads the last row, so GridLayout keeps six columns.
		for (int i = entries.size(); i < rows * columns; i++)
		{
			JPanel cell = new JPanel();
			cell.setPreferredSize(new Dimension(50, 50));
			cell.setOpaque(false);
			grid.add(cell);
		}
		section.add(grid, BorderLayout.CENTER);
		// Capped at its own height, so the vertical BoxLayout doesn't stretch the cells to fill the
		// view.
		section.setMaximumSize(new Dimension(Integer.MAX_VALUE, section.getPreferredSize().height));
		return section;
	}

	private JComponent makeItemCell(LootTracker.LootEntry entry)
	{
		JLayeredPane cell = new JLayeredPane();
		cell.setPreferredSize(new Dimension(50, 50));
		cell.setOpaque(true);
		cell.setBackground(RuneLiteColorScheme.DARK_GRAY_COLOR);
		cell.setBorder(BorderFactory.createLineBorder(RuneLiteColorScheme.BORDER_COLOR, 1));

		String amount = RuneLiteFormat.quantity(entry.amount);
		cell.setToolTipText(entry.name + " x " + amount);

		JLabel icon = new JLabel(ItemIconCache.getIcon(entry.itemId, (int) Math.min(Integer.MAX_VALUE, entry.amount)));
		icon.setBounds(7, 13, 36, 32);
		cell.add(icon, Integer.valueOf(1));

		JLabel amountLabel = new JLabel(amount);
		amountLabel.setForeground(new Color(0xFFFF00));
		amountLabel.setFont(amountLabel.getFont().deriveFont(Font.BOLD, 9f));
		amountLabel.setBounds(2, 0, 46, 13);
		cell.add(amountLabel, Integer.valueOf(2));
		return cell;
	}

	@Override
	public String getName()
	{
		return "Loot Tracker";
	}

	@Override
	public JComponent getPanel()
	{
		return root;
	}

	/**
	 * Item icons drawn by the client's item renderer at a quantity, 36 by 32 pixels, cached by item
	 * and quantity. Where the renderer draws nothing, the icon is blank, so cells keep their size.
	 */
	public static final class ItemIconCache
	{
		private static final Map<Long, Icon> ICONS = new HashMap<Long, Icon>();

		private ItemIconCache()
		{
		}

		public static synchronized Icon getIcon(int itemId, int quantity)
		{
			Long key = Long.valueOf(((long) itemId << 32) | (quantity & 0xFFFFFFFFL));
			Icon icon = ICONS.get(key);
			if (icon == null)
			{
				icon = new ImageIcon(render(itemId, quantity));
				ICONS.put(key, icon);
			}
			return icon;
		}

		private static BufferedImage render(int itemId, int quantity)
		{
			BufferedImage image = new BufferedImage(36, 32, BufferedImage.TYPE_INT_ARGB);
			try
			{
				// The same hidden offscreen toolkit as the timer icons, so nothing is drawn into
				// the live game buffer.
				ItemDefinition def = Class121_Sub16_Sub4.obj_type_list.list(itemId, -23);
				Class200 toolkit = GameTimers.getTimerIconToolkit();
				int[] pixels = def == null || toolkit == null ? null : def.method1146(quantity, false, toolkit, (byte) 52, null, null, toolkit, 0, 1, 0);
				if (pixels != null && pixels.length >= 36 * 32)
				{
					image.setRGB(0, 0, 36, 32, pixels, 0, 36);
				}
			}
			catch (Throwable ignored)
			{
			}
			return image;
		}
	}
}
