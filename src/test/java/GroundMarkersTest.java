/*
 * Checks tile marking from start to finish: marking and unmarking from the game view's menu,
 * drawing on the current plane only, listing and removing through the panel, and the saved file
 * being read back at the next start. Before each test, reset switches marking on and clears tiles,
 * timers and the opponent. Timers and the opponent are cleared because both also draw on each
 * frame of the game view. The saved file is shared by the tests, and the last test deletes it when
 * done.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GroundMarkersTest {
	/**
	 * The file that marked tiles are written to and read back from, one line per tile.
	 */
	private static final File SAVED = Directory.getClientFile("ground_markers.txt");

	@BeforeEach
	void reset() {
		TileMarkers.setEnabled(true);
		TileMarkers.clearAll();
		GameTimers.clear();
		OpponentInfo.clear();
		Ui.resetWorld();
	}

	/**
	 * Compares the bits from 16 upward, the red byte of an RGB value, with the ground colour's. It
	 * needs a margin of more than 0x20, so slight shading doesn't count as a mark.
	 */
	private static boolean drawnRed(int x, int y) {
		return (Ui.frameRgb(x, y) >> 16) > (Ui.GROUND >> 16) + 0x20;
	}

	/**
	 * Turns each listed tile into "x,y,plane" text, so whole lists compare with one assertEquals
	 * in listTiles order.
	 */
	private static List<String> tiles() {
		List<String> tiles = new ArrayList<>();
		for (int[] tile : TileMarkers.listTiles()) {
			tiles.add(tile[0] + "," + tile[1] + "," + tile[2]);
		}
		return tiles;
	}

	@Test
	void rightClickMarksTileThatIsDrawnListedAndSaved() throws Exception {
		GroundMarkersPanel panel = new GroundMarkersPanel();
		// The local player's tile is centred on the view at 382, 251, and a tile is 32 pixels.
		JMenuItem mark = (JMenuItem) Ui.VIEW.menu(446, 219).getComponent(0);
		assertEquals("Mark tile", mark.getText());
		// Checked before the click, so a red pixel afterwards comes from the new mark.
		assertFalse(drawnRed(446, 219));
		mark.doClick();
		Ui.flush();
		// 446,219 is 64 pixels, two tiles, right of the player's 382 and 32 pixels, one tile,
		// above 251, which gives 3202,3201 with the player on 3200,3200.
		assertEquals(List.of("3202,3201,0"), tiles());
		assertTrue(drawnRed(446, 219));
		// 431,204 is 15 pixels up and left of that tile's centre, still inside its 32 pixels; 470
		// is 24 pixels right, in the next tile.
		assertTrue(drawnRed(431, 204));
		assertFalse(drawnRed(470, 219));
		// The save file uses the same "x,y,plane" form as tiles().
		assertEquals(List.of("3202,3201,0"), Files.readAllLines(SAVED.toPath()));
		// The panel's list shows each tile as "(x, y) plane p".
		assertEquals("(3202, 3201) plane 0", Ui.all(panel.getPanel(), JList.class).get(0).getModel().getElementAt(0));

		// Switching off clears the mark from the next frame; it is switched on again before the
		// menu is used.
		Ui.click(panel.getPanel(), "Enabled");
		assertFalse(drawnRed(446, 219));
		Ui.click(panel.getPanel(), "Enabled");

		// 440,230 falls inside the same marked tile, so the menu's first item now unmarks it.
		JMenuItem unmark = (JMenuItem) Ui.VIEW.menu(440, 230).getComponent(0);
		assertEquals("Unmark tile", unmark.getText());
		unmark.doClick();
		assertEquals(List.of(), tiles());
		// Unmarking rewrites the save file too, leaving it empty.
		assertEquals(List.of(), Files.readAllLines(SAVED.toPath()));
	}

	@Test
	void onlyTheCurrentPlaneIsDrawnAndThePanelRemovesTiles() throws Exception {
		GroundMarkersPanel panel = new GroundMarkersPanel();
		// Three tiles on two planes; with the player on plane 0, only the two plane 0 tiles draw.
		TileMarkers.addTile(3200, 3200, 1);
		TileMarkers.addTile(3201, 3200, 0);
		TileMarkers.addTile(3200, 3200, 0);
		// Points beside the tiles' centres, clear of the local player's dot.
		assertTrue(drawnRed(392, 261));
		assertTrue(drawnRed(424, 261));
		// One tile east and onto plane 1, the view shifts: 3200,3200 plane 1 draws at 360, one
		// tile left of the centre, and the plane 0 tiles stop.
		GameServer.handle("move 3201 3200 1");
		assertFalse(drawnRed(392, 261));
		assertTrue(drawnRed(360, 261));

		Ui.flush();
		JList<?> list = Ui.all(panel.getPanel(), JList.class).get(0);
		// The second row is 3201,3200,0, the tile that goes. The tiles left come back with plane 0
		// first, not in the order they were added.
		list.setSelectedIndex(1);
		Ui.click(panel.getPanel(), "Remove Selected");
		assertEquals(List.of("3200,3200,0", "3200,3200,1"), tiles());
		assertEquals(2, list.getModel().getSize());
		Ui.click(panel.getPanel(), "Clear All");
		assertEquals(List.of(), tiles());
		assertEquals(0, list.getModel().getSize());
	}

	@Test
	void savedTilesLoadAtTheNextStart() throws Exception {
		// Of four lines, the text line and the two-field line are skipped and spaces around fields
		// are allowed, so two tiles load.
		Files.write(SAVED.toPath(), List.of("3210,3211,0", "not a tile", "1,2", " 3212, 3213 ,1"));
		URL classes = TileMarkers.class.getProtectionDomain().getCodeSource().getLocation();
		// With no parent loader, TileMarkers is loaded afresh and its static state is built from
		// the file as at a new start.
		try (URLClassLoader nextStart = new URLClassLoader(new URL[] { classes }, null)) {
			// Called by reflection, since the freshly loaded class is a different type from the
			// one this test compiles against; tiles come back as int arrays.
			List<?> loaded = (List<?>) nextStart.loadClass("TileMarkers").getMethod("listTiles").invoke(null);
			assertEquals(2, loaded.size());
			assertEquals(List.of(3210, 3211, 0), List.of(((int[]) loaded.get(0))[0], ((int[]) loaded.get(0))[1], ((int[]) loaded.get(0))[2]));
			assertEquals(List.of(3212, 3213, 1), List.of(((int[]) loaded.get(1))[0], ((int[]) loaded.get(1))[1], ((int[]) loaded.get(1))[2]));
		} finally {
			// Deleting the file stops later tests from starting with these lines.
			Files.delete(SAVED.toPath());
		}
	}
}
