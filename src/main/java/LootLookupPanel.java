/*
 * Builds a sidebar panel that searches drop tables by NPC name and shows the current LootLookup
 * result as a grid of item icons grouped by rarity. Searching calls LootLookup.requestNpcName, and
 * the result arrives through LootLookup's change listener, which calls refresh on the Swing event
 * thread. refresh rebuilds every result component from the current getters. It adds one section
 * per rarity from 0 to 4, each a header plus a six-column grid of 50-pixel cells, and an
 * empty-state label when there are no entries.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public final class LootLookupPanel implements RuneLiteSidebar.PluginPanel
{
	private final JPanel root = new JPanel(new BorderLayout(0, 8));
	private final JTextField search;
	private final JLabel title;
	private final JLabel status;
	private final JPanel results;

	public LootLookupPanel()
	{
		root.setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);
		root.setBorder(new EmptyBorder(10, 10, 10, 10));

		JLabel heading = new JLabel("Loot Lookup");
		heading.setForeground(RuneLiteColorScheme.BRAND_ORANGE);
		heading.setFont(heading.getFont().deriveFont(Font.BOLD, 13f));

		search = new JTextField();
		search.setToolTipText("NPC name");
		// Pressing Enter in the field and clicking Search both run the same lookup.
		search.addActionListener(e -> lookup());
		JButton searchButton = new JButton("Search");
		searchButton.addActionListener(e -> lookup());
		JPanel searchRow = new JPanel(new BorderLayout(5, 0));
		searchRow.setOpaque(false);
		searchRow.add(search, BorderLayout.CENTER);
		searchRow.add(searchButton, BorderLayout.EAST);

		title = new JLabel("No NPC selected");
		title.setForeground(RuneLiteColorScheme.TEXT_COLOR);
		title.setFont(title.getFont().deriveFont(Font.BOLD, 12f));
		// Seeded with the current status so the label has text before the first refresh.
		status = new JLabel(LootLookup.getStatus());
		status.setForeground(RuneLiteColorScheme.LIGHT_GRAY_COLOR);

		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		top.setOpaque(false);
		top.add(heading);
		top.add(Box.createVerticalStrut(8));
		top.add(searchRow);
		top.add(Box.createVerticalStrut(9));
		top.add(title);
		top.add(Box.createVerticalStrut(3));
		top.add(status);

		results = new JPanel();
		results.setLayout(new BoxLayout(results, BoxLayout.Y_AXIS));
		results.setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);
		JScrollPane scroll = new JScrollPane(results, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setBorder(BorderFactory.createLineBorder(RuneLiteColorScheme.BORDER_COLOR, 1));
		scroll.getViewport().setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);

		root.add(top, BorderLayout.NORTH);
		root.add(scroll, BorderLayout.CENTER);

		// LootLookup already dispatches listeners on the Swing event thread, so refresh can change
		// components directly.
		LootLookup.addChangeListener(new Runnable()
		{
			public void run()
			{
				refresh();
			}
		});
		// Populates the panel from any state that existed before this panel registered its
		// listener.
		refresh();
	}

	private void lookup()
	{
		LootLookup.requestNpcName(search.getText());
	}

	private void refresh()
	{
		String npcName = LootLookup.getNpcName();
		// An empty name means nothing is selected, which is also the case after an error;
		// otherwise the title reads like "Goblin (42)".
		title.setText(npcName.length() == 0 ? "No NPC selected" : npcName + " (" + LootLookup.getNpcId() + ")");
		status.setText(LootLookup.getStatus());
		// Removes all old sections before rebuilding. The revalidate and repaint at the end make
		// Swing lay out and draw the new children.
		results.removeAll();

		List<LootLookup.DropEntry> entries = new ArrayList<LootLookup.DropEntry>(LootLookup.getEntries());
		// Orders by rarity, then by item id, so each group built below lists its items by
		// ascending id.
		Collections.sort(entries, new Comparator<LootLookup.DropEntry>()
		{
			public int compare(LootLookup.DropEntry a, LootLookup.DropEntry b)
			{
				if (a.rarity != b.rarity)
				{
					return a.rarity - b.rarity;
				}
				return a.itemId - b.itemId;
			}
		});

		// Only rarities 0 through 4 get a section, in that order. Empty groups are skipped so no
		// header appears without items.
		for (int rarity = 0; rarity <= 4; rarity++)
		{
			List<LootLookup.DropEntry> group = new ArrayList<LootLookup.DropEntry>();
			for (LootLookup.DropEntry entry : entries)
			{
				if (entry.rarity == rarity)
				{
					group.add(entry);
				}
			}
			if (!group.isEmpty())
			{
				results.add(makeRaritySection(rarity, group));
			}
		}

		// Shows "Loading..." while a lookup is in progress with no entries yet, and the no-drops
		// text otherwise.
		if (entries.isEmpty())
		{
			JLabel empty = new JLabel(LootLookup.isLoading() ? "Loading..." : "No drops to display.");
			empty.setForeground(RuneLiteColorScheme.LIGHT_GRAY_COLOR);
			empty.setBorder(new EmptyBorder(12, 8, 12, 8));
			results.add(empty);
		}

		results.revalidate();
		results.repaint();
	}

	private JComponent makeRaritySection(int rarity, List<LootLookup.DropEntry> entries)
	{
		JPanel section = new JPanel(new BorderLayout(0, 0));
		section.setBackground(RuneLiteColorScheme.DARK_GRAY_COLOR);
		section.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, RuneLiteColorScheme.BORDER_COLOR));

		section.add(makeRarityHeader(rarity, entries.size()), BorderLayout.NORTH);

		int columns = 6;
		// Rounds up, so 13 entries give 3 rows.
		int rows = (entries.size() + columns - 1) / columns;
		JPanel grid = new JPanel(new GridLayout(rows, columns, 0, 0));
		grid.setOpaque(false);
		for (LootLookup.DropEntry entry : entries)
		{
			grid.add(makeItemCell(entry));
		}
		// Pads the grid to full rows, for example 18 cells for 13 entries. GridLayout with a
		// nonzero row count derives its column count from the number of components, so 13 items in
		// 3 rows would otherwise lay out 5 wide instead of 6. Padding also keeps the last row's
		// empty slots bordered.
		for (int i = entries.size(); i < rows * columns; i++)
		{
			grid.add(makeEmptyCell());
		}
		section.add(grid, BorderLayout.CENTER);
		// An unbounded maximum width lets the vertical BoxLayout stretch each section across the
		// full width of the results column; the height stays at the header and grid it holds.
		section.setMaximumSize(new Dimension(Integer.MAX_VALUE, section.getPreferredSize().height));
		return section;
	}

	private JComponent makeRarityHeader(int rarity, int count)
	{
		JPanel header = new JPanel(new BorderLayout(7, 0));
		header.setOpaque(false);
		header.setBorder(new EmptyBorder(7, 7, 7, 7));
		JSeparator left = new JSeparator();
		JSeparator right = new JSeparator();
		left.setForeground(RuneLiteColorScheme.BORDER_COLOR);
		right.setForeground(RuneLiteColorScheme.BORDER_COLOR);
		// Example label: "RARE  •  4".
		JLabel label = new JLabel(LootLookup.rarityName(rarity) + "  •  " + count);
		label.setForeground(rarityColor(rarity));
		label.setFont(label.getFont().deriveFont(Font.BOLD, 10f));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		header.add(left, BorderLayout.WEST);
		header.add(label, BorderLayout.CENTER);
		header.add(right, BorderLayout.EAST);
		// Fixed 42-pixel separators on each side keep the centered label between two short rules.
		left.setPreferredSize(new Dimension(42, 1));
		right.setPreferredSize(new Dimension(42, 1));
		return header;
	}

	private JComponent makeEmptyCell()
	{
		JPanel cell = new JPanel();
		cell.setPreferredSize(new Dimension(50, 50));
		cell.setBackground(RuneLiteColorScheme.DARK_GRAY_COLOR);
		cell.setBorder(BorderFactory.createLineBorder(RuneLiteColorScheme.BORDER_COLOR, 1));
		return cell;
	}

	private JComponent makeItemCell(LootLookup.DropEntry entry)
	{
		// JLayeredPane has no layout manager, so children are placed with setBounds and stacked by
		// layer number.
		JLayeredPane cell = new JLayeredPane();
		cell.setPreferredSize(new Dimension(50, 50));
		cell.setOpaque(true);
		cell.setBackground(RuneLiteColorScheme.DARK_GRAY_COLOR);
		cell.setBorder(BorderFactory.createLineBorder(RuneLiteColorScheme.BORDER_COLOR, 1));

		// Item 995 is treated as coins. It is drawn with item id 1004 and quantity 1, placed
		// slightly higher in the cell, and gets no amount text and no amount in its tooltip.
		boolean coins = entry.itemId == 995;
		int renderItemId = coins ? 1004 : entry.itemId;
		// Fallback name used when the definition lookup throws, returns null or has no name.
		// Exceptions there are swallowed so a bad item still gets a cell.
		String itemName = "Item " + entry.itemId;
		try
		{
			ItemDefinition def = Class121_Sub16_Sub4.obj_type_list.list(entry.itemId, -23);
			if (def != null && def.aString2643 != null)
			{
				itemName = def.aString2643;
			}
		}
		catch (Throwable ignored)
		{
		}

		String amount = RuneLiteFormat.range(entry.minAmount, entry.maxAmount);
		cell.setToolTipText(coins ? itemName + " • " + LootLookup.rarityName(entry.rarity) : itemName + " x " + amount + " • " + LootLookup.rarityName(entry.rarity));

		// Items other than coins use their maximum amount as the icon quantity, with a minimum of
		// 1.
		JLabel icon = new JLabel(LootTrackerPanel.ItemIconCache.getIcon(renderItemId, coins ? 1 : Math.max(1, entry.maxAmount)));
		icon.setHorizontalAlignment(SwingConstants.CENTER);
		icon.setVerticalAlignment(SwingConstants.CENTER);
		icon.setBounds(7, coins ? 9 : 13, 36, 32);
		cell.add(icon, Integer.valueOf(1));

		// The amount overlay sits on layer 2, above the icon on layer 1. It appears only when
		// maxAmount is above 1, so a drop of exactly one shows no number.
		if (!coins && entry.maxAmount > 1)
		{
			JLabel amountLabel = new JLabel(amount);
			amountLabel.setForeground(new Color(0xFFFF00));
			amountLabel.setFont(amountLabel.getFont().deriveFont(Font.BOLD, 9f));
			amountLabel.setBounds(2, 0, 46, 13);
			cell.add(amountLabel, Integer.valueOf(2));
		}
		return cell;
	}

	private Color rarityColor(int rarity)
	{
		// Rarities 0 to 4 get fixed colors in the same order as the sections; any other value uses
		// the default text color.
		switch (rarity)
		{
			case 0:
				return new Color(0xFFFFFF);
			case 1:
				return new Color(0xB4DCB4);
			case 2:
				return new Color(0x6EBEFF);
			case 3:
				return new Color(0xDC96FF);
			case 4:
				return new Color(0xFF9650);
			default:
				return RuneLiteColorScheme.TEXT_COLOR;
		}
	}

	@Override
	public String getName()
	{
		return "Loot Lookup";
	}

	@Override
	public String getIconResource()
	{
		return "loot-lookup.png";
	}

	@Override
	public String getTabLabel()
	{
		return "LL";
	}

	@Override
	public JComponent getPanel()
	{
		return root;
	}
}
