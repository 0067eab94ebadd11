/*
 * Checks how LootTracker books ground spawns and chat drop messages under a source, and how
 * LootTrackerPanel shows them. Spawns arrive as server commands and chat lines through
 * RunClient.onChatMessage. booked() flattens the getters into one string per source, so one
 * assertion compares the whole state. Each test starts with the tracker switched on and emptied.
 * One test sleeps past the gap that splits kills.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LootTrackerTest {
	@BeforeEach
	void reset() {
		LootTracker.setEnabled(true);
		LootTracker.clear();
		Ui.resetWorld();
	}

	/** Each source as "name type kills: item amount, ...". */
	private static List<String> booked() {
		List<String> sources = new ArrayList<>();
		for (LootTracker.LootSource source : LootTracker.getSources()) {
			// The kill count follows the type, then each item and its amount in getEntries order.
			StringBuilder text = new StringBuilder(source.displayName + " " + source.type + " " + source.killCount + ":");
			for (LootTracker.LootEntry entry : source.getEntries()) {
				text.append(" ").append(entry.name).append(" ").append(entry.amount);
			}
			sources.add(text.toString());
		}
		return sources;
	}

	@Test
	void dropsAreBookedUnderTheirSourceAndShownInPanel() throws Exception {
		LootTrackerPanel panel = new LootTrackerPanel();
		GameServer.handle("npc 31 3201 3201 0 Goblin");
		// The Goblin on 3201,3201 is one tile from both drops on 3201,3202, so they book under it
		// as one kill.
		GameServer.handle("drop 526 1 3201 3202 0");
		GameServer.handle("drop 995 5 3201 3202 0");
		// The drop message after the spawn sets Coins to 1,234, despite the colour tags and the
		// text before the amount.
		RunClient.onChatMessage("<col=ef1020>Valuable drop... received a drop: 1,234 x Coins</col>");
		Ui.flush();
		assertEquals(List.of("Goblin NPC 1: Bones 1 Coins 1234"), booked());
		List<String> labels = Ui.labels(panel.getPanel());
		// 1234 shows as 1.23k in the cell's label and in its tooltip.
		assertTrue(labels.containsAll(List.of("Total kills: 1", "Goblin (NPC)  •  1 kill", "1", "1.23k")), labels.toString());
		List<String> tips = new ArrayList<>();
		// Of all the components, only the two item cells have tooltips, taken in grid order.
		for (JComponent cell : Ui.all(panel.getPanel(), JComponent.class)) {
			if (cell.getToolTipText() != null) {
				tips.add(cell.getToolTipText());
			}
		}
		assertEquals(List.of("Bones x 1", "Coins x 1.23k"), tips);

		Ui.click(panel.getPanel(), "Clear");
		// After Clear, only the heading, zero kills and the empty note are left.
		assertEquals(List.of("Loot Tracker", "Total kills: 0", "No loot tracked yet."), Ui.labels(panel.getPanel()));
	}

	@Test
	void resentPacketsCountOnlyGrowthAndChatGivesTheAmount() {
		// Resent at 5, Coins add 5 once; rising to 8 adds the 3 of growth; 8 on another tile adds
		// 8, for 16.
		GameServer.handle("drop 995 5 3201 3202 0");
		GameServer.handle("drop 995 5 3201 3202 0");
		GameServer.handle("drop 995 8 3201 3202 0");
		GameServer.handle("drop 995 8 3201 3203 0");
		// With no source nearby, spawns book under an Unknown source with one kill.
		assertEquals(List.of("Unknown source Unknown 1: Coins 16"), booked());

		// A drop message that comes first gives the amount of the next spawn of that item.
		RunClient.onChatMessage("You received a drop: 50 x law rune");
		// The message's 50 is used for the first law rune spawn; the resend and the rise to 40 on
		// that tile add nothing.
		GameServer.handle("drop 563 3 3202 3202 0");
		GameServer.handle("drop 563 3 3202 3202 0");
		GameServer.handle("drop 563 40 3202 3202 0");
		assertEquals(List.of("Unknown source Unknown 1: Coins 16 Law rune 50"), booked());

		// Switched off, neither spawns nor messages book anything, and switching back on does not
		// replay them.
		LootTracker.setEnabled(false);
		GameServer.handle("drop 526 1 3201 3202 0");
		RunClient.onChatMessage("You received a drop: 7 x Coins");
		LootTracker.setEnabled(true);
		assertEquals(List.of("Unknown source Unknown 1: Coins 16 Law rune 50"), booked());
	}

	@Test
	void spawnsGoToTheNearestSourceInRangeOnThePlane() {
		GameServer.handle("npc 1 3205 3200 0 Cow");
		GameServer.handle("npc 2 3202 3201 1 Imp");
		GameServer.handle("player 3 3203 3200 0 Alice");
		GameServer.handle("player 4 3210 3200 0 Bob");
		// Bones at 3202 are one tile from Alice at 3203 and three from the Cow, so Alice gets
		// them; Cowhide at 3207 is two from the Cow and three from Bob.
		GameServer.handle("drop 526 1 3202 3200 0");
		GameServer.handle("drop 1739 1 3207 3200 0");
		// At the same distance, an NPC goes before a player.
		GameServer.handle("drop 592 1 3204 3200 0");
		// Ashes at 3204 are one tile from both the Cow and Alice and go to the Cow. At 3220 the
		// nearest source, Bob, is ten tiles off, so Big bones book under Unknown.
		GameServer.handle("drop 532 1 3220 3200 0");
		// Out of the local player's range, or on another plane, a spawn is not booked at all.
		GameServer.handle("drop 554 1 3233 3200 0");
		GameServer.handle("drop 554 1 3200 3200 2");
		assertEquals(List.of("Alice Player 1: Bones 1", "Cow NPC 1: Cowhide 1 Ashes 1", "Unknown source Unknown 1: Big bones 1"), booked());
	}

	@Test
	void dropsAFewSecondsApartAreAnotherKill() throws Exception {
		GameServer.handle("npc 1 3201 3200 0 Goblin");
		GameServer.handle("drop 526 1 3201 3200 0");
		GameServer.handle("drop 995 3 3201 3200 0");
		// After 3.6 seconds without a drop, the next spawn counts as a second Goblin kill, so
		// Bones reach 2 and kills 2.
		Thread.sleep(3600);
		GameServer.handle("drop 526 1 3202 3200 0");
		assertEquals(List.of("Goblin NPC 2: Bones 2 Coins 3"), booked());
		assertEquals(2, LootTracker.getTotalKillCount());
	}
}
