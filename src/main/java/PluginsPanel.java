/*
 * Lists plugins one per row, each with a title, a configure button and a checkbox bound to that
 * plugin's static enabled flag. Clicking a checkbox calls the plugin's setEnabled, and a change
 * listener per plugin copies the flag back, so the box follows changes made from other panels.
 * Most configure buttons ask the sidebar to show a panel by name; the Ground Markers button
 * instead shows or hides an embedded GroundMarkersPanel below the list.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Plugin list panel with a search area and one row per plugin, each with a
 * configure button and an enable toggle.
 */
public final class PluginsPanel implements RuneLiteSidebar.PluginPanel {
	private final JPanel root = new JPanel(new BorderLayout(0, 8));
	private final JCheckBox groundMarkersToggle;
	private final JCheckBox lootTrackerToggle;
	private final JCheckBox lootLookupToggle;
	private final JCheckBox timersToggle;
	private final JCheckBox opponentInfoToggle;
	private final JCheckBox slayerToggle;
	private final GroundMarkersPanel groundMarkersPanel;

	/**
	 * Tracks whether the embedded panel is visible. It starts false to match the setVisible(false)
	 * call in the constructor.
	 */
	private boolean groundMarkersConfigVisible;

	public PluginsPanel(final RuneLiteSidebar sidebar) {
		root.setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);
		root.setBorder(new EmptyBorder(10, 10, 10, 10));

		JPanel tabs = new JPanel(new GridLayout(1, 2, 6, 0));
		tabs.setOpaque(false);
		JButton configTab = new JButton("⚙");
		JButton pluginTab = new JButton("Plugins");
		configTab.setEnabled(false);
		pluginTab.setEnabled(false);
		tabs.add(configTab);
		tabs.add(pluginTab);

		JTextField search = new JTextField();
		search.setEditable(false);
		search.setText("  Search");
		search.setForeground(RuneLiteColorScheme.TEXT_COLOR);
		search.setBackground(RuneLiteColorScheme.DARK_GRAY_COLOR);
		search.setBorder(BorderFactory.createLineBorder(RuneLiteColorScheme.BORDER_COLOR, 1));

		JLabel header = new JLabel("Plugins");
		header.setFont(header.getFont().deriveFont(Font.BOLD, 13f));
		header.setForeground(RuneLiteColorScheme.BRAND_ORANGE);

		JPanel list = new JPanel();
		list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
		list.setOpaque(false);

		groundMarkersPanel = new GroundMarkersPanel();
		// The panel sits in the CENTER of the centre panel below the list and stays hidden until
		// the Ground Markers gear is pressed.
		groundMarkersPanel.getPanel().setVisible(false);

		// Each checkbox starts from the plugin's flag as it stands when this panel is built.
		groundMarkersToggle = new JCheckBox("", TileMarkers.enabled);
		groundMarkersToggle.setOpaque(false);
		groundMarkersToggle.addActionListener(e -> TileMarkers.setEnabled(groundMarkersToggle.isSelected()));
		// Unlike the other rows, this gear does not switch sidebar panels; it toggles the embedded
		// config below the list.
		list.add(makePluginRow("Ground Markers", groundMarkersToggle, new Runnable() {
			@Override
			public void run() {
				toggleGroundMarkersConfig();
			}
		}));

		lootTrackerToggle = new JCheckBox("", LootTracker.enabled);
		lootTrackerToggle.setOpaque(false);
		lootTrackerToggle.addActionListener(e -> LootTracker.setEnabled(lootTrackerToggle.isSelected()));
		// showPlugin ignores names it does not know. Each of these strings must therefore equal
		// the getName() of a panel added to the sidebar, or the gear does nothing.
		list.add(makePluginRow("Loot Tracker", lootTrackerToggle, new Runnable() {
			@Override
			public void run() {
				sidebar.showPlugin("Loot Tracker");
			}
		}));

		lootLookupToggle = new JCheckBox("", LootLookup.enabled);
		lootLookupToggle.setOpaque(false);
		lootLookupToggle.addActionListener(e -> LootLookup.setEnabled(lootLookupToggle.isSelected()));
		list.add(makePluginRow("Loot Lookup", lootLookupToggle, new Runnable() {
			@Override
			public void run() {
				sidebar.showPlugin("Loot Lookup");
			}
		}));

		timersToggle = new JCheckBox("", GameTimers.enabled);
		timersToggle.setOpaque(false);
		timersToggle.addActionListener(e -> GameTimers.setEnabled(timersToggle.isSelected()));
		list.add(makePluginRow("Timers", timersToggle, new Runnable() {
			@Override
			public void run() {
				sidebar.showPlugin("Timers");
			}
		}));

		opponentInfoToggle = new JCheckBox("", OpponentInfo.enabled);
		opponentInfoToggle.setOpaque(false);
		opponentInfoToggle.addActionListener(e -> OpponentInfo.setEnabled(opponentInfoToggle.isSelected()));
		list.add(makePluginRow("Opponent Info", opponentInfoToggle, new Runnable() {
			@Override
			public void run() {
				sidebar.showPlugin("Opponent Info");
			}
		}));

		slayerToggle = new JCheckBox("", SlayerPlugin.enabled);
		slayerToggle.setOpaque(false);
		slayerToggle.addActionListener(e -> SlayerPlugin.setEnabled(slayerToggle.isSelected()));
		list.add(makePluginRow("Slayer", slayerToggle, new Runnable() {
			@Override
			public void run() {
				sidebar.showPlugin("Slayer");
			}
		}));

		list.add(makeDisabledRow("FPS Control"));
		list.add(makeDisabledRow("Entity Hider"));

		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		top.setOpaque(false);
		top.add(tabs);
		top.add(Box.createVerticalStrut(10));
		top.add(search);
		top.add(Box.createVerticalStrut(10));
		top.add(header);

		JPanel center = new JPanel(new BorderLayout(0, 8));
		center.setOpaque(false);
		// In NORTH the list keeps its preferred height, which leaves the remaining space to the
		// ground markers config in CENTER.
		center.add(list, BorderLayout.NORTH);
		center.add(groundMarkersPanel.getPanel(), BorderLayout.CENTER);

		root.add(top, BorderLayout.NORTH);
		root.add(center, BorderLayout.CENTER);

		// JCheckBox.setSelected does not fire ActionListeners, so syncing a box from its flag does
		// not call setEnabled again and cannot loop.
		TileMarkers.addChangeListener(new Runnable() {
			@Override
			public void run() {
				groundMarkersToggle.setSelected(TileMarkers.enabled);
			}
		});

		LootTracker.addChangeListener(new Runnable() {
			@Override
			public void run() {
				lootTrackerToggle.setSelected(LootTracker.enabled);
			}
		});

		LootLookup.addChangeListener(new Runnable() {
			@Override
			public void run() {
				lootLookupToggle.setSelected(LootLookup.enabled);
			}
		});

		GameTimers.addChangeListener(new Runnable() {
			@Override
			public void run() {
				timersToggle.setSelected(GameTimers.enabled);
			}
		});

		OpponentInfo.addChangeListener(new Runnable() {
			@Override
			public void run() {
				opponentInfoToggle.setSelected(OpponentInfo.enabled);
			}
		});

		SlayerPlugin.addChangeListener(new Runnable() {
			@Override
			public void run() {
				slayerToggle.setSelected(SlayerPlugin.enabled);
			}
		});
	}

	/**
	 * revalidate is needed because showing or hiding a child changes the layout, and repaint
	 * clears the area the child leaves.
	 */
	private void toggleGroundMarkersConfig() {
		groundMarkersConfigVisible = !groundMarkersConfigVisible;
		groundMarkersPanel.getPanel().setVisible(groundMarkersConfigVisible);
		root.revalidate();
		root.repaint();
	}

	/**
	 * Builds one row: the starred name fills the CENTER, and the gear and toggle sit right-aligned
	 * in EAST. The caller passes the toggle in, so it keeps the reference and wires the toggle's
	 * listener.
	 */
	private JPanel makePluginRow(final String name, final JCheckBox toggle, final Runnable configureAction) {
		JPanel row = new JPanel(new BorderLayout(6, 0));
		row.setOpaque(false);
		// The list's vertical BoxLayout would stretch rows to share spare height. Capping the
		// height at 28 px keeps rows compact while the width can still grow.
		row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 28));
		row.setBorder(new EmptyBorder(3, 0, 3, 0));

		JLabel title = new JLabel("★ " + name);
		title.setForeground(RuneLiteColorScheme.TEXT_COLOR);
		title.setAlignmentX(Component.LEFT_ALIGNMENT);

		JButton gear = new JButton("⚙");
		// Because the gear is not focusable, clicking it leaves keyboard focus where it was.
		gear.setFocusable(false);
		gear.setMargin(new Insets(0, 4, 0, 4));
		gear.addActionListener(e -> configureAction.run());

		JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		right.setOpaque(false);
		right.add(gear);
		right.add(toggle);

		row.add(title, BorderLayout.CENTER);
		row.add(right, BorderLayout.EAST);

		return row;
	}

	/**
	 * Builds the same row layout with a disabled, unchecked toggle and a configure action that
	 * does nothing.
	 */
	private JPanel makeDisabledRow(final String name) {
		JCheckBox toggle = new JCheckBox("");
		toggle.setOpaque(false);
		toggle.setEnabled(false);
		return makePluginRow(name, toggle, new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public String getName() {
		return "Plugins";
	}

	@Override
	public String getIconResource() {
		// The sidebar loads this icon from the classpath and scales it to at most 20 px, showing
		// it on the rail button in place of a text label.
		return "plugins_icon.png";
	}

	@Override
	public JComponent getPanel() {
		return root;
	}
}
