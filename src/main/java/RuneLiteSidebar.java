/*
 * Hosts PluginPanel views as cards of a CardLayout, with a narrow rail on the east holding a
 * collapse button and one button per panel. Each panel's getName() serves as both its card name
 * and its button-map key, so names must be distinct and showPlugin callers must use the exact
 * name. The first panel added becomes the shown card. showPlugin switches cards, expands the
 * sidebar and redraws the selection borders, and setCollapsed hides the cards and repacks the
 * window.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/** A RuneLite-style sidebar with a collapsible button rail. */
public final class RuneLiteSidebar extends JPanel {
	public static final int SIDEBAR_WIDTH = 360;
	/**
	 * This equals the rail's width, so the collapsed sidebar shows only the rail.
	 */
	public static final int COLLAPSED_WIDTH = 36;

	/** Contract for panels hosted by the RuneLite-style sidebar. */
	public interface PluginPanel {
		String getName();

		JComponent getPanel();

		/** Optional icon resource path relative to the classpath root. */
		default String getIconResource() {
			return null;
		}

		/** Short fallback label drawn on the rail button. */
		default String getTabLabel() {
			// Builds initials from the name's words, so "Loot Tracker" gives "LT". Repeated spaces
			// produce empty words, which are skipped, and a name made only of spaces gives "?".
			String[] words = getName().split(" ");
			StringBuilder sb = new StringBuilder();
			for (String w : words) {
				if (!w.isEmpty()) {
					sb.append(Character.toUpperCase(w.charAt(0)));
				}
			}
			return sb.length() > 0 ? sb.toString() : "?";
		}
	}

	private final JPanel contentPanel = new JPanel(new CardLayout());
	private final JPanel navPanel = new JPanel(new BorderLayout());
	private final JPanel buttonStack = new JPanel();
	private final JButton collapseButton = new JButton("›");
	/**
	 * Insertion order is kept, so selection updates walk the buttons in the rail's order.
	 */
	private final Map<String, JButton> buttons = new LinkedHashMap<>();

	/**
	 * This stays null only until the first addPlugin call.
	 */
	private String selectedName;
	private boolean collapsed;

	public RuneLiteSidebar() {
		super(new BorderLayout());
		setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);
		setOpaque(true);
		setPreferredSize(new Dimension(SIDEBAR_WIDTH, Class74.client_height));
		setMinimumSize(new Dimension(COLLAPSED_WIDTH, 0));

		contentPanel.setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);
		contentPanel.setOpaque(true);

		buttonStack.setLayout(new BoxLayout(buttonStack, BoxLayout.Y_AXIS));
		buttonStack.setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);
		buttonStack.setOpaque(true);

		collapseButton.setToolTipText("Collapse sidebar");
		collapseButton.setHorizontalAlignment(SwingConstants.CENTER);
		collapseButton.setFocusable(false);
		collapseButton.setMargin(new Insets(0, 0, 0, 0));
		collapseButton.setPreferredSize(new Dimension(COLLAPSED_WIDTH, 20));
		collapseButton.setMaximumSize(new Dimension(COLLAPSED_WIDTH, 20));
		collapseButton.setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);
		collapseButton.setForeground(RuneLiteColorScheme.TEXT_COLOR);
		collapseButton.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, RuneLiteColorScheme.BORDER_COLOR));
		collapseButton.addActionListener(e -> setCollapsed(!collapsed));

		navPanel.setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);
		navPanel.setOpaque(true);
		navPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, RuneLiteColorScheme.BORDER_COLOR));
		navPanel.setPreferredSize(new Dimension(COLLAPSED_WIDTH, Class74.client_height));
		navPanel.add(collapseButton, BorderLayout.NORTH);
		navPanel.add(buttonStack, BorderLayout.CENTER);

		add(contentPanel, BorderLayout.CENTER);
		add(navPanel, BorderLayout.EAST);
	}

	/** Add a plugin panel to the rail. */
	public void addPlugin(PluginPanel plugin) {
		final String name = plugin.getName();
		contentPanel.add(plugin.getPanel(), name);

		final JButton button = makePluginButton(plugin);
		button.addActionListener(e -> showPlugin(name));
		buttonStack.add(button);
		buttons.put(name, button);

		// The first plugin added is shown and marked selected; later additions leave the current
		// card in place.
		if (selectedName == null) {
			selectedName = name;
			((CardLayout) contentPanel.getLayout()).show(contentPanel, name);
			updateButtonSelection();
		}
	}

	public void showPlugin(String name) {
		// A name that was never added is ignored, leaving the current card and the collapsed state
		// unchanged.
		if (!buttons.containsKey(name)) {
			return;
		}
		selectedName = name;
		((CardLayout) contentPanel.getLayout()).show(contentPanel, name);
		// Showing a panel always expands the sidebar, so a call made while collapsed reveals the
		// chosen card.
		setCollapsed(false);
		updateButtonSelection();
	}

	private JButton makePluginButton(PluginPanel plugin) {
		JButton button = new JButton(plugin.getTabLabel());
		button.setToolTipText(plugin.getName());
		button.setHorizontalAlignment(SwingConstants.CENTER);
		button.setVerticalAlignment(SwingConstants.CENTER);
		button.setFocusable(false);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setPreferredSize(new Dimension(COLLAPSED_WIDTH, 36));
		button.setMaximumSize(new Dimension(COLLAPSED_WIDTH, 36));
		button.setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);
		button.setForeground(RuneLiteColorScheme.TEXT_COLOR);
		button.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, RuneLiteColorScheme.BORDER_COLOR));

		String resource = plugin.getIconResource();
		if (resource != null) {
			// The lookup tries the class loader first, then a class-relative lookup with a leading
			// slash added, which also resolves from the classpath root. If neither finds the icon,
			// the text label stays.
			URL url = getClass().getClassLoader().getResource(resource);
			if (url == null) {
				url = getClass().getResource(resource.startsWith("/") ? resource : "/" + resource);
			}
			if (url != null) {
				button.setText(null);
				ImageIcon sourceIcon = new ImageIcon(url);
				Image sourceImage = sourceIcon.getImage();
				int maxWidth = 20;
				int maxHeight = 20;
				int width = Math.max(1, sourceIcon.getIconWidth());
				int height = Math.max(1, sourceIcon.getIconHeight());
				// Fits the icon within 20 by 20 while keeping its ratio, and never enlarges it.
				// For example, 64x32 gives a scale of 0.3125 and becomes 20x10, while 16x16 stays
				// 16x16.
				double scale = Math.min(maxWidth / (double) width, maxHeight / (double) height);
				scale = Math.min(1.0, scale);
				int scaledWidth = Math.max(1, (int) Math.round(width * scale));
				int scaledHeight = Math.max(1, (int) Math.round(height * scale));
				Image scaledImage = sourceImage.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_SMOOTH);
				button.setIcon(new ImageIcon(scaledImage));
				button.setIconTextGap(0);
			}
		}

		return button;
	}

	private void updateButtonSelection() {
		for (Map.Entry<String, JButton> entry : buttons.entrySet()) {
			boolean selected = entry.getKey().equals(selectedName);
			// The selected button gets a 2 px left border in BRAND_ORANGE; every button keeps its
			// 1 px bottom separator.
			entry.getValue().setBorder(BorderFactory.createMatteBorder(0, selected ? 2 : 0, 1, 0,
				selected ? RuneLiteColorScheme.BRAND_ORANGE : RuneLiteColorScheme.BORDER_COLOR));
		}
	}

	private void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		// Only the cards are hidden; the rail stays visible so the expand button can still be
		// reached.
		contentPanel.setVisible(!collapsed);
		collapseButton.setText(collapsed ? "‹" : "›");
		collapseButton.setToolTipText(collapsed ? "Expand sidebar" : "Collapse sidebar");
		int width = collapsed ? COLLAPSED_WIDTH : SIDEBAR_WIDTH;
		setPreferredSize(new Dimension(width, Class74.client_height));
		revalidate();
		repaint();
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null) {
			// pack() resizes the window to the new preferred width. Before the sidebar is placed
			// in a window, there is nothing to resize.
			window.pack();
		}
	}
}
