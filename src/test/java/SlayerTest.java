/*
 * Checks the slayer plugin fed by its two client scripts. It covers the panel's task, progress,
 * streak and block list, the task box drawn above the chat area with a tooltip on hover, and the
 * XP per hour count. mouse sends move and exit events straight to the mouse listener. The
 * after-each step clears the task and moves the pointer out, so neither box nor tooltip carries
 * into the next test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SlayerTest {
	@BeforeEach
	void reset() {
		SlayerPlugin.setEnabled(true);
		SlayerPlugin.setOverlayEnabled(true);
		GameTimers.clear();
		OpponentInfo.clear();
		TileMarkers.clearAll();
		Ui.resetWorld();
	}

	@AfterEach
	void clearTask() {
		SlayerPlugin.updateState("", 0, 0, 0, 0);
		mouse(MouseEvent.MOUSE_EXITED, 0, 0);
	}

	private static void mouse(int id, int x, int y) {
		MouseEvent event = new MouseEvent(Ui.VIEW, id, 0, 0, x, y, 0, false);
		if (id == MouseEvent.MOUSE_EXITED) {
			Class283_Sub3.mouse_listener.mouseExited(event);
		} else {
			Class283_Sub3.mouse_listener.mouseMoved(event);
		}
	}

	@Test
	void scriptsFillPanelAndDrawTaskBoxWithTooltip() throws Exception {
		SlayerPanel panel = new SlayerPanel();
		// 45 left of 120 shows as 75 done, and the streak reads 12.
		RunClient.onClientScript(SlayerPlugin.SCRIPT_STATE, new Object[] { "Abyssal demons", 45, 120, 12, 150000 });
		// An empty string shows as Empty, and the slots after the three given are filled with
		// Empty up to six.
		RunClient.onClientScript(SlayerPlugin.SCRIPT_BLOCKS, new Object[] { "Goblins", "", "Cows" });
		Ui.flush();
		List<String> labels = Ui.labels(panel.getPanel());
		assertTrue(labels.containsAll(List.of("Task: Abyssal demons", "Progress: 75 / 120  (45 left)", "Task streak: 12",
			"1. Goblins", "2. Empty", "3. Cows", "6. Empty")), labels.toString());

		// With one timer running, the task box takes the second slot of the row above the chat area.
		RunClient.onChatMessage("You drink some of your prayer potion.");
		assertNotEquals(Ui.GROUND, Ui.frameRgb(53, 291));
		assertEquals(Ui.GROUND, Ui.frameRgb(120, 300));
		// Hovering the box at 70,310 draws the tooltip at 120,300; moving to 30,310 removes it.
		mouse(MouseEvent.MOUSE_MOVED, 70, 310);
		assertNotEquals(Ui.GROUND, Ui.frameRgb(120, 300));
		mouse(MouseEvent.MOUSE_MOVED, 30, 310);
		assertEquals(Ui.GROUND, Ui.frameRgb(120, 300));

		// With 0 left, the task box is no longer drawn.
		SlayerPlugin.updateState("Abyssal demons", 0, 120, 13, 160000);
		assertEquals(Ui.GROUND, Ui.frameRgb(53, 291));
	}

	@Test
	void xpPerHourCountsFromTheSessionStart() throws Exception {
		SlayerPanel panel = new SlayerPanel();
		// The sleeps let over a second pass between updates, so the rate comes out above zero.
		SlayerPlugin.updateState("Cows", 10, 20, 0, 1000);
		Thread.sleep(1100);
		SlayerPlugin.updateState("Cows", 9, 20, 0, 1100);
		assertTrue(SlayerPlugin.getXpPerHour() > 0);
		Ui.click(panel.getPanel(), "Reset XP/hr");
		assertEquals(0, SlayerPlugin.getXpPerHour());

		// XP below the session's start, as after a new login, starts the session again.
		Thread.sleep(1100);
		SlayerPlugin.updateState("Cows", 8, 20, 0, 500);
		assertEquals(0, SlayerPlugin.getXpPerHour());
		Thread.sleep(1100);
		// From 500 to 600 over a second gives a rate again, counted from the new start.
		SlayerPlugin.updateState("Cows", 7, 20, 0, 600);
		assertTrue(SlayerPlugin.getXpPerHour() > 0);
	}
}
