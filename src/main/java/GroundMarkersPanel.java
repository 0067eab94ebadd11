/*
 * Builds a sidebar panel that lists every marked ground tile as a text row and lets the user
 * toggle marking, remove one tile or clear them all. Each row mirrors one int[] from
 * TileMarkers.listTiles(), holding x, y and plane at indices 0 to 2. The selected row's index is
 * also used as the index into that list. The buttons refresh the list at once, and any other
 * change reported through TileMarkers' change listener rebuilds it on the Swing event thread.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public final class GroundMarkersPanel implements RuneLiteSidebar.PluginPanel
{
	private final JPanel root;
	/**
	 * Backs the JList and is rebuilt wholesale by refreshList, so its row order matches the order
	 * TileMarkers.listTiles() returned at the last refresh.
	 */
	private final DefaultListModel<String> listModel = new DefaultListModel<String>();
	/** The tiles the rows were built from, in row order. */
	private java.util.List<int[]> rowTiles = new java.util.ArrayList<int[]>();

	public GroundMarkersPanel()
	{
		root = new JPanel(new BorderLayout(0, 8));
		root.setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);
		root.setBorder(new EmptyBorder(10, 10, 10, 10));

		JLabel header = new JLabel("Ground Markers");
		header.setFont(header.getFont().deriveFont(Font.BOLD, 13f));
		header.setForeground(RuneLiteColorScheme.BRAND_ORANGE);

		// Starts from the current TileMarkers.enabled value, and each click is pushed back through
		// setEnabled.
		final JCheckBox enabledBox = new JCheckBox("Enabled", TileMarkers.enabled);
		enabledBox.setOpaque(false);
		enabledBox.setForeground(RuneLiteColorScheme.TEXT_COLOR);
		enabledBox.addActionListener(e -> TileMarkers.setEnabled(enabledBox.isSelected()));

		JPanel headerPanel = new JPanel(new BorderLayout());
		headerPanel.setOpaque(false);
		headerPanel.add(header, BorderLayout.WEST);
		headerPanel.add(enabledBox, BorderLayout.EAST);

		JLabel help = new JLabel("Right-click a ground tile to mark or unmark it.");
		help.setForeground(RuneLiteColorScheme.TEXT_COLOR);
		help.setAlignmentX(JPanel.LEFT_ALIGNMENT);

		final JList<String> list = new JList<String>(listModel);
		list.setBackground(RuneLiteColorScheme.DARK_GRAY_COLOR);
		list.setForeground(RuneLiteColorScheme.TEXT_COLOR);
		list.setSelectionBackground(RuneLiteColorScheme.BRAND_ORANGE_TRANSPARENT);
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setBorder(BorderFactory.createLineBorder(RuneLiteColorScheme.BORDER_COLOR, 1));

		JButton removeButton = new JButton("Remove Selected");
		removeButton.addActionListener(e ->
		{
			// A selection index of -1 means no row is selected, so the click does nothing. The
			// row position indexes the tiles the rows were built from, even when the tiles have
			// changed since and the queued refresh has not yet run.
			int idx = list.getSelectedIndex();
			if (idx < 0) return;
			int[] tile = rowTiles.get(idx);
			TileMarkers.removeTile(tile[0], tile[1], tile[2]);
			// Refreshes right away rather than waiting for the change listener, so the removed row
			// disappears immediately.
			refreshList();
		});

		JButton clearButton = new JButton("Clear All");
		clearButton.addActionListener(e ->
		{
			TileMarkers.clearAll();
			refreshList();
		});

		JPanel listButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 4));
		listButtons.setOpaque(false);
		listButtons.add(removeButton);
		listButtons.add(clearButton);

		JPanel listSection = new JPanel(new BorderLayout(0, 4));
		listSection.setOpaque(false);
		listSection.add(scrollPane, BorderLayout.CENTER);
		listSection.add(listButtons, BorderLayout.SOUTH);

		// Header + help at top
		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		top.setOpaque(false);
		top.add(headerPanel);
		top.add(Box.createVerticalStrut(10));
		top.add(help);

		root.add(top, BorderLayout.NORTH);
		root.add(listSection, BorderLayout.CENTER);

		// Update list when tiles change
		TileMarkers.addChangeListener(new Runnable()
		{
			@Override
			public void run()
			{
				// The listener may be called from any thread, so invokeLater moves the rebuild
				// onto the Swing event thread, where the list model must be changed.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						refreshList();
					}
				});
			}
		});

		// Fills the list once at construction, because the listener only reacts to later changes.
		refreshList();
	}

	private void refreshList()
	{
		listModel.clear();
		rowTiles = TileMarkers.listTiles();
		for (int[] t : rowTiles)
		{
			// Example: tile {3200, 3201, 0} becomes "(3200, 3201) plane 0".
			listModel.addElement("(" + t[0] + ", " + t[1] + ") plane " + t[2]);
		}
	}

	@Override
	public String getName()
	{
		return "Ground Markers";
	}

	@Override
	public String getIconResource()
	{
		return "ground_markers.png";
	}

	@Override
	public JComponent getPanel()
	{
		return root;
	}
}
