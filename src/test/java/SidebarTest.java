/*
 * Checks the sidebar from RunClient.createSidebar: the rail of buttons that switches the shown
 * card, collapsing and expanding, and the plugin list. In that list, gear buttons open each panel,
 * and its boxes stay in step with each plugin's own Enabled box. The helpers reach into the
 * sidebar's children by index. Child 0 holds the cards; child 1 holds the rail, whose own second
 * child holds one button per plugin.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class SidebarTest {
	/** The title of the panel the sidebar shows. */
	private static String shownPanel(RuneLiteSidebar sidebar) {
		// Only the visible card counts, and its first label is taken as its title.
		for (Component card : ((Container) sidebar.getComponent(0)).getComponents()) {
			if (card.isVisible()) {
				return Ui.all(card, JLabel.class).get(0).getText();
			}
		}
		return null;
	}

	/** The row of the plugin list holding that plugin's name. */
	private static Container pluginRow(RuneLiteSidebar sidebar, String name) {
		for (JLabel label : Ui.all(sidebar, JLabel.class)) {
			// Rows in the plugin list label each plugin with a star before its name.
			if (label.getText().equals("★ " + name)) {
				return label.getParent();
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	void railShowsEachPanelAndCollapses() throws Exception {
		RuneLiteSidebar sidebar = RunClient.createSidebar();
		List<String> rail = new ArrayList<>();
		// Each rail button's tooltip is a plugin name, in the order createSidebar adds them.
		for (Component button : ((Container) ((Container) sidebar.getComponent(1)).getComponent(1)).getComponents()) {
			rail.add(((AbstractButton) button).getToolTipText());
		}
		assertEquals(List.of("Plugins", "Loot Tracker", "Loot Lookup", "Timers", "Opponent Info", "Slayer"), rail);
		// The plugin list, added first, is the card shown at the start.
		assertEquals("Plugins", shownPanel(sidebar));
		for (String name : rail) {
			Ui.click(sidebar.getComponent(1), name);
			assertEquals(name, shownPanel(sidebar));
		}

		Ui.click(sidebar, "Collapse sidebar");
		// Collapsing hides the cards and narrows the sidebar to COLLAPSED_WIDTH; expanding brings
		// back SIDEBAR_WIDTH.
		assertFalse(sidebar.getComponent(0).isVisible());
		assertEquals(RuneLiteSidebar.COLLAPSED_WIDTH, sidebar.getPreferredSize().width);
		Ui.click(sidebar, "Expand sidebar");
		assertTrue(sidebar.getComponent(0).isVisible());
		assertEquals(RuneLiteSidebar.SIDEBAR_WIDTH, sidebar.getPreferredSize().width);
	}

	@Test
	void pluginListGearsAndBoxesFollowThePlugins() throws Exception {
		RuneLiteSidebar sidebar = RunClient.createSidebar();
		for (String name : new String[] { "Loot Tracker", "Loot Lookup", "Timers", "Opponent Info", "Slayer" }) {
			Ui.click(pluginRow(sidebar, name), "⚙");
			assertEquals(name, shownPanel(sidebar));
		}

		Ui.click(sidebar.getComponent(1), "Plugins");
		// Ground Markers has no rail button. Its panel sits inside the plugin list, three levels
		// up from its Clear All button, and the gear toggles it there while Plugins stays shown.
		Component markers = Ui.button(sidebar, "Clear All").getParent().getParent().getParent();
		assertFalse(markers.isVisible());
		Ui.click(pluginRow(sidebar, "Ground Markers"), "⚙");
		assertTrue(markers.isVisible());
		assertEquals("Plugins", shownPanel(sidebar));
		Ui.click(pluginRow(sidebar, "Ground Markers"), "⚙");
		assertFalse(markers.isVisible());

		JCheckBox listBox = Ui.all(pluginRow(sidebar, "Slayer"), JCheckBox.class).get(0);
		AbstractButton slayerBox = Ui.button(Ui.card(sidebar, "Slayer"), "Enabled");
		// The finally block switches Slayer back on, so later tests don't start with it off.
		try {
			// Clicking either box changes the plugin and, after a flush, the other box too.
			listBox.doClick();
			Ui.flush();
			assertFalse(SlayerPlugin.enabled);
			assertFalse(slayerBox.isSelected());
			slayerBox.doClick();
			Ui.flush();
			assertTrue(SlayerPlugin.enabled);
			assertTrue(listBox.isSelected());
		} finally {
			SlayerPlugin.setEnabled(true);
		}
	}
}
