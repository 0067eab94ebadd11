/*
 * Checks the timers feature end to end: chat lines given to RunClient.onChatMessage start, replace
 * or drop GameTimers entries, and the tests check the resulting names and durations, the sidebar
 * panel's labels, the boxes drawn on the game view and the overlay. reset switches every timer
 * option back on and empties the timers and the other plugins' state before each test, so the
 * tests do not depend on each other's order.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TimersTest {
	@BeforeEach
	void reset() {
		// Needed on every run, because the tests turn the master switch and whole categories off.
		GameTimers.setEnabled(true);
		GameTimers.setOverlayEnabled(true);
		GameTimers.setFreezeTimersEnabled(true);
		GameTimers.setPotionTimersEnabled(true);
		GameTimers.setStatTimersEnabled(true);
		GameTimers.clear();
		SlayerPlugin.updateState("", 0, 0, 0, 0);
		OpponentInfo.clear();
		TileMarkers.clearAll();
		Ui.resetWorld();
	}

	/**
	 * Keeps GameTimers' list order, which the assertions compare exactly.
	 */
	private static List<String> names() {
		List<String> names = new ArrayList<>();
		for (GameTimers.TimerEntry entry : GameTimers.getTimers()) {
			names.add(entry.name);
		}
		return names;
	}

	@Test
	void chatStartsTimersShownInPanelViewAndOverlay() throws Exception {
		TimersPanel panel = new TimersPanel();
		// The boxes stand in a row above the chat area: 503 - 166 - 4 - 42 = 291.
		assertEquals(Ui.GROUND, Ui.frameRgb(8, 291));

		// The colour tags around the text still let the freeze phrase match.
		RunClient.onChatMessage("<col=ef1020>You have been frozen!</col>");
		RunClient.onChatMessage("You drink some of your antifire potion.");
		Ui.flush();
		assertEquals(List.of("Ice Barrage", "Antifire"), names());
		List<String> labels = Ui.labels(panel.getPanel());
		assertTrue(labels.containsAll(List.of("Ice Barrage", "0:20", "Antifire", "6:00")), labels.toString());
		// The second timer's box lies 45 pixels to the right, at x 53.
		assertNotEquals(Ui.GROUND, Ui.frameRgb(8, 291));
		assertNotEquals(Ui.GROUND, Ui.frameRgb(53, 291));

		TimerOverlayPanel overlay = new TimerOverlayPanel();
		new JPanel().add(overlay);
		overlay.setSize(overlay.getPreferredSize());
		BufferedImage image = new BufferedImage(765, 503, BufferedImage.TYPE_INT_ARGB);
		overlay.paint(image.createGraphics());
		// A nonzero alpha at 10, 10 shows the overlay painted something in its top-left corner.
		assertNotEquals(0, image.getRGB(10, 10) >>> 24);

		Ui.click(panel.getPanel(), "Clear timers");
		// The label after the first one changes to the empty notice once the list is cleared.
		assertEquals(List.of("No active timers"), Ui.labels(panel.getPanel()).subList(1, 2));
		assertEquals(Ui.GROUND, Ui.frameRgb(8, 291));
	}

	@Test
	void deathAndCategoryBoxesDropTimers() throws Exception {
		TimersPanel panel = new TimersPanel();
		RunClient.onChatMessage("You have been frozen!");
		RunClient.onChatMessage("You drink some of your super combat potion.");
		RunClient.onChatMessage("You drink some of your prayer potion.");
		RunClient.onChatMessage("You have been teleblocked.");

		Ui.click(panel.getPanel(), "Freeze timers");
		assertEquals(List.of("Super combat", "Prayer potion", "Teleblock"), names());
		// With freeze timers off, a new freeze message starts nothing, so the count stays at 3.
		RunClient.onChatMessage("You have been frozen!");
		assertEquals(3, names().size());
		// Super combat is filed under the stat timers, though a potion starts it.
		Ui.click(panel.getPanel(), "Stats");
		assertEquals(List.of("Prayer potion", "Teleblock"), names());
		Ui.click(panel.getPanel(), "Potions");
		assertEquals(List.of("Teleblock"), names());

		RunClient.onChatMessage("Oh dear, you have died.");
		assertEquals(List.of(), names());
	}

	@Test
	void messagesPickTheirTimer() {
		// The freeze phrases are tried in order and only the first starts a timer.
		RunClient.onChatMessage("You have been hit by ice blitz and a snare!");
		RunClient.onChatMessage("You feel a surge of magical power.");
		RunClient.onChatMessage("Your vengeance is now active.");
		RunClient.onChatMessage("A tele block has been cast on you. It will last half as long.");
		assertEquals(List.of("Ice Blitz", "Imbued heart", "Vengeance", "Teleblock"), names());
		// The "half as long" wording gives 150000 ms, half the 300000 ms a plain teleblock gets
		// further down.
		assertEquals(150000L, GameTimers.getTimers().get(3).durationMs);
		// A timer started again replaces the running one, at the end of the list.
		RunClient.onChatMessage("You have been teleblocked.");
		RunClient.onChatMessage("Vengeance rebound!");
		assertEquals(List.of("Ice Blitz", "Imbued heart", "Teleblock", "Vengeance"), names());
		assertEquals(300000L, GameTimers.getTimers().get(2).durationMs);

		// While timers are off, messages are ignored rather than saved, so switching back on still
		// leaves four timers.
		GameTimers.setEnabled(false);
		RunClient.onChatMessage("You drink some of your antifire potion.");
		GameTimers.setEnabled(true);
		assertEquals(4, names().size());
	}
}
