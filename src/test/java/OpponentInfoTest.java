/*
 * Checks which opponent the plugin picks from health bars, hits and opponent updates, and what the
 * panel and the bar on the game view show for it. Reset places a Goblin, an Imp and a player near
 * the local player, then builds the panel. shown() flushes and reads back the name, type and
 * hitpoints lines.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OpponentInfoTest {
	private OpponentInfoPanel panel;

	@BeforeEach
	void reset() {
		OpponentInfo.setEnabled(true);
		OpponentInfo.clear();
		GameTimers.clear();
		Ui.resetWorld();
		GameServer.handle("npc 5 3201 3201 0 Goblin");
		GameServer.handle("npc 7 3202 3201 0 Imp");
		GameServer.handle("player 9 3199 3200 0 Alice");
		panel = new OpponentInfoPanel();
	}

	/** The panel's name, type and hitpoints lines. */
	private List<String> shown() throws Exception {
		Ui.flush();
		List<String> labels = Ui.labels(panel.getPanel());
		// The type line also carries an update time, cut off with a regex so the rest compares
		// exactly.
		return List.of(labels.get(1), labels.get(2).replaceAll(" • updated .*", ""), labels.get(3));
	}

	@Test
	void hooksAndServerUpdatesShowTheOpponent() throws Exception {
		// A bar of 15 out of 30 shows as about 50%.
		GameServer.handle("healthbar npc 5 15 30");
		assertEquals(List.of("Goblin", "NPC", "Hitpoints: ~50%"), shown());
		// The game view's bar: green for the health left, red for the rest.
		assertEquals(0x2DB83D, Ui.frameRgb(20, 46));
		assertEquals(0x8B1A1A, Ui.frameRgb(100, 46));
		// A hit that carries no ratio keeps the last percentage.
		GameServer.handle("hit npc 5");
		assertEquals(List.of("Goblin", "NPC", "Hitpoints: ~50%"), shown());
		// An opponent update gives exact hitpoints, 3 of 7, in place of the estimate.
		GameServer.handle("opponent 1 5 3 7 Goblin");
		assertEquals(List.of("Goblin", "NPC", "Hitpoints: 3/7"), shown());
		// With 0 in the first field, the opponent is cleared and the bar is no longer drawn.
		GameServer.handle("opponent 0 5 0 0 Goblin");
		assertEquals("No opponent", shown().get(0));
		assertEquals(Ui.GROUND, Ui.frameRgb(20, 46));

		// 128 of 255 also shows as about 50%, so the second number sets the scale.
		GameServer.handle("healthbar player 9 128 255");
		assertEquals(List.of("Alice", "Player", "Hitpoints: ~50%"), shown());
		// 120 current against a 99 maximum shows as 99/99.
		GameServer.handle("opponent 2 9 120 99 Alice");
		assertEquals(List.of("Alice", "Player", "Hitpoints: 99/99"), shown());
	}

	@Test
	void onlyTheEntityFoughtIsShown() throws Exception {
		// The local player faces the Imp, so the Imp's bar, 20 of 30 or about 67%, wins over the
		// Goblin's hit and the player's bar.
		Class58.selfPlayer.faceEntity = 7;
		GameServer.handle("healthbar npc 7 20 30");
		GameServer.handle("hit npc 5");
		GameServer.handle("healthbar player 9 30 30");
		assertEquals(List.of("Imp", "NPC", "Hitpoints: ~67%"), shown());
		// The Goblin attacks the local player.
		GameServer.findNpc(5).faceEntity = 32768 + Class58.selfPlayer.index;
		GameServer.handle("hit npc 5");
		// Once the Goblin faces the local player, its hit makes it the opponent, with no
		// percentage known yet.
		assertEquals(List.of("Goblin", "NPC", "Hitpoints: --"), shown());
		Class58.selfPlayer.faceEntity = 32768 + 9;
		GameServer.handle("hit player 9");
		assertEquals(List.of("Alice", "Player", "Hitpoints: --"), shown());

		// Switched off, neither bars nor opponent updates set an opponent.
		OpponentInfo.setEnabled(false);
		GameServer.handle("healthbar player 9 30 30");
		GameServer.handle("opponent 1 5 3 7 Goblin");
		assertNull(OpponentInfo.getCurrent());
	}

	@Test
	void healthRatiosOfEachScaleGiveAPercentage() throws Exception {
		int[][] ratios = { { 1, 3 }, { 30, 100 }, { 42, 42 }, { 255, 100 }, { 300, 100 } };
		for (int[] ratio : ratios) {
			GameServer.handle("healthbar npc 5 " + ratio[0] + " 0");
			assertEquals("Hitpoints: ~" + ratio[1] + "%", shown().get(2));
		}
		// A first number of 0 gives "--" and a healthPercent of -1.
		GameServer.handle("healthbar npc 5 0 30");
		assertEquals("Hitpoints: --", shown().get(2));
		assertEquals(-1, OpponentInfo.getCurrent().healthPercent);
	}
}
