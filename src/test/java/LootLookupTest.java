/*
 * Checks the loot lookup from three starting points: the game view's menu on an NPC, a name
 * searched in the panel, and client scripts passed through RunClient.onClientScript. Before each
 * test, the lookup is switched on and a new sidebar is built with its Loot Lookup card. Assertions
 * read both the panel's labels and the lookup's getters.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.util.List;

import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LootLookupTest {
	private RuneLiteSidebar sidebar;
	private Container panel;

	@BeforeEach
	void reset() throws Exception {
		LootLookup.setEnabled(true);
		LootLookup.error("");
		Ui.resetWorld();
		sidebar = RunClient.createSidebar();
		panel = Ui.card(sidebar, "Loot Lookup");
		Ui.flush();
	}

	/**
	 * Fills the panel's first text field, fires its action as Enter would, then flushes so the
	 * reply reaches the labels.
	 */
	private void search(String name) throws Exception {
		JTextField field = Ui.all(panel, JTextField.class).get(0);
		field.setText(name);
		field.postActionEvent();
		Ui.flush();
	}

	@Test
	void rightClickOnNpcFillsPanelFromServer() throws Exception {
		GameServer.handle("npc 21 3203 3200 0 Cow");
		JPopupMenu menu = Ui.VIEW.menu(478, 251);
		// 478 is 96 pixels, three tiles, east of the player at 382, the Cow's tile 3203,3200; the
		// lookup is the second of two items.
		assertEquals(2, menu.getComponentCount());
		JMenuItem lookup = (JMenuItem) menu.getComponent(1);
		assertEquals("Loot lookup Cow", lookup.getText());
		lookup.doClick();
		Ui.flush();
		assertTrue(panel.isVisible());
		List<String> labels = Ui.labels(panel);
		// Each rarity heading carries its drop count after a bullet.
		assertTrue(labels.containsAll(List.of("Cow (81)", "3 possible drops", "ALWAYS  •  3")), labels.toString());
		assertEquals(3, LootLookup.getEntries().size());

		// Laid out in the sidebar, a table shorter than the view keeps its 50-pixel cells.
		SwingUtilities.invokeAndWait(() -> {
			// Sizing the sidebar and laying out every container by hand gives the cells real
			// bounds without showing a window.
			sidebar.setSize(sidebar.getPreferredSize());
			for (Container c : Ui.all(sidebar, Container.class)) {
				c.doLayout();
			}
		});
		List<JLayeredPane> cells = Ui.all(panel, JLayeredPane.class);
		assertEquals(3, cells.size());
		for (JLayeredPane cell : cells) {
			// Each cell keeps its 50 pixels rather than being stretched to fill the taller view.
			assertEquals(50, cell.getHeight());
		}
	}

	@Test
	void searchGroupsDropsByRarityOrSaysWhatIsWrong() throws Exception {
		// Spaces around the name and lower case still find the NPC; labels are compared from index
		// 1 on.
		search("  hill giant ");
		List<String> labels = Ui.labels(panel);
		// Groups run from ALWAYS to VERY RARE, and an amount shows as a range such as 2-6 or a
		// single number such as 2.
		assertEquals(List.of("Hill giant (117)", "5 possible drops", "ALWAYS  •  1", "COMMON  •  1",
			"UNCOMMON  •  2", "2-6", "2", "VERY RARE  •  1"), labels.subList(1, labels.size()));

		// Blank input gives a prompt, and an unknown name gives an error with no NPC selected.
		search("   ");
		assertEquals(List.of("No NPC selected", "Enter an NPC name.", "No drops to display."), Ui.labels(panel).subList(1, 4));
		search("Dragon");
		assertEquals(List.of("No NPC selected", "Unknown NPC: Dragon"), Ui.labels(panel).subList(1, 3));

		// Switched off, the lookup sends nothing, and the panel keeps what it shows.
		LootLookup.setEnabled(false);
		search("Goblin");
		// The status still holds the Dragon search's error.
		assertEquals("Unknown NPC: Dragon", LootLookup.getStatus());
	}

	@Test
	void entriesKeepTheirAmountsInOrder() {
		// Arguments follow the plugin method's order: the NPC id, its name and the number of drops
		// to come.
		RunClient.onClientScript(LootLookup.SCRIPT_BEGIN, new Object[] { 7, "Imp", 2 });
		assertEquals("Loading 2 drops...", LootLookup.getStatus());
		// The second and third arguments become the amounts: -3 and 5 read back as 0 to 5, and 4
		// and 2 as 4 to 4, with the rarity 9 named OTHER.
		RunClient.onClientScript(LootLookup.SCRIPT_ENTRY, new Object[] { 526, -3, 5, 0 });
		RunClient.onClientScript(LootLookup.SCRIPT_ENTRY, new Object[] { 995, 4, 2, 9 });
		RunClient.onClientScript(LootLookup.SCRIPT_END, new Object[0]);
		List<LootLookup.DropEntry> entries = LootLookup.getEntries();
		assertEquals(List.of(0, 5, 4, 4), List.of(entries.get(0).minAmount, entries.get(0).maxAmount, entries.get(1).minAmount, entries.get(1).maxAmount));
		assertEquals("OTHER", LootLookup.rarityName(entries.get(1).rarity));
		assertEquals("2 possible drops", LootLookup.getStatus());
		// With a null name and no entries, the name becomes "NPC" plus the id, and finishing gives
		// the no-table status.
		RunClient.onClientScript(LootLookup.SCRIPT_BEGIN, new Object[] { 8, null, 0 });
		RunClient.onClientScript(LootLookup.SCRIPT_END, new Object[0]);
		assertEquals("NPC 8", LootLookup.getNpcName());
		assertEquals("No drop table found.", LootLookup.getStatus());
	}
}
