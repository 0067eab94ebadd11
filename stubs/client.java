/*
 * Stand-in for the game client: the game view, logged in, with no interface open. About 20 times
 * a second it draws a plain ground with the grid of tiles around the local player, and the
 * players and NPCs on the local player's plane as dots with their names; then it hands the frame
 * to RunClient for the plugins' overlays, and shows it. A right-click opens the menu of the tile
 * under the mouse.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class client extends JComponent {
	private static final long serialVersionUID = 1L;
	private static final Color GROUND = new Color(62, 84, 45);
	private static final Color GRID = new Color(80, 104, 60);

	/** 10 while logged in. */
	public static int client_state = 10;
	/** The interface open over the game view, 0 for none. */
	public static int interfaceId;

	private final BufferedImage image = new BufferedImage(Class104.client_width, Class74.client_height, BufferedImage.TYPE_INT_RGB);
	private final Class200_Sub1 toolkit = new Class200_Sub1(image);

	public client() {
		setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
		addMouseListener(Class283_Sub3.mouse_listener);
		addMouseMotionListener(Class283_Sub3.mouse_listener);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					menu(e.getX(), e.getY()).show(client.this, e.getX(), e.getY());
				}
			}
		});
		Class300.graphics_toolkit = toolkit;
	}

	/** Starts drawing frames, and the server stand-in's reading of typed events. */
	public void start() {
		new Timer(50, e -> drawFrame()).start();
		GameServer.start();
	}

	public BufferedImage drawFrame() {
		Graphics2D g = toolkit.graphics;
		int width = image.getWidth();
		int height = image.getHeight();
		int tile = Class200.TILE_PIXELS;
		g.setColor(GROUND);
		g.fillRect(0, 0, width, height);
		// Lines fall on the edges of the local player's tile, which is centred on the view.
		g.setColor(GRID);
		for (int x = (width / 2 - tile / 2) % tile; x < width; x += tile) {
			g.drawLine(x, 0, x, height);
		}
		for (int y = (height / 2 - tile / 2) % tile; y < height; y += tile) {
			g.drawLine(0, y, width, y);
		}
		int[] point = new int[3];
		for (Class334_Sub2_Sub6 entity : GameServer.entities()) {
			toolkit.na(entity.bound_extents_x, 0, entity.bound_extents_z, point);
			if (entity.height_level != Class122_Sub1.anInt7249 || point[0] < 0) {
				continue;
			}
			String name = entity instanceof NPC ? ((NPC) entity).aClass78_9555.aString1045 : ((PlayerEntity) entity).displayName;
			g.setColor(entity instanceof NPC ? Color.YELLOW : entity == Class58.selfPlayer ? Color.WHITE : Color.CYAN);
			g.fillOval(point[0] - 5, point[1] - 5, 10, 10);
			g.drawString(name, point[0] - g.getFontMetrics().stringWidth(name) / 2, point[1] - 8);
		}
		RunClient.onFrame(width, height);
		repaint();
		return image;
	}

	/** The menu of the tile under x, y: marking it, and looking up the loot of each NPC on it. */
	public JPopupMenu menu(int x, int y) {
		int scale = 512 / Class200.TILE_PIXELS;
		int tileX = Class92.region_x + Math.floorDiv(Class58.selfPlayer.bound_extents_x + (x - image.getWidth() / 2) * scale, 512);
		int tileY = FileOnDisk.region_z + Math.floorDiv(Class58.selfPlayer.bound_extents_z - (y - image.getHeight() / 2) * scale, 512);
		int plane = Class122_Sub1.anInt7249;
		JPopupMenu menu = new JPopupMenu();
		menu.add(TileMarkers.getMenuText(tileX, tileY, plane)).addActionListener(e -> TileMarkers.toggleTile(tileX, tileY, plane));
		for (Class121 node : Class145.aClass205_1917) {
			NPC npc = ((Class121_Sub44) node).aClass334_Sub2_Sub6_Sub1_7585;
			if (npc.anIntArray9362[0] + Class92.region_x == tileX && npc.anIntArray9356[0] + FileOnDisk.region_z == tileY && npc.height_level == plane) {
				menu.add("Loot lookup " + npc.aClass78_9555.aString1045).addActionListener(e -> LootLookup.requestNpcIndex(npc.index));
			}
		}
		return menu;
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.drawImage(image, 0, 0, null);
	}
}
