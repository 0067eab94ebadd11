/*
 * Starts the program: the client window holds the game view with the timer overlay laid over it,
 * and the sidebar on its east; then the client starts. The static methods below are where the
 * client hands on the events that feed several plugins or must be mapped onto them: a game
 * message line goes to both chat hooks, a client script to the plugin that owns its id, and each
 * frame of the game view to every overlay.
 */
import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/** The program's start, joining the plugins to the client. */
public final class RunClient {
	private static RuneLiteSidebar sidebar;

	private RunClient() {
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			client view = new client();
			TimerOverlayPanel overlay = new TimerOverlayPanel();
			view.setBounds(0, 0, Class104.client_width, Class74.client_height);
			overlay.setBounds(view.getBounds());
			JLayeredPane game = new JLayeredPane();
			game.setPreferredSize(view.getPreferredSize());
			game.add(view, JLayeredPane.DEFAULT_LAYER);
			game.add(overlay, JLayeredPane.PALETTE_LAYER);

			JFrame frame = new JFrame("Client");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(game, BorderLayout.CENTER);
			frame.add(createSidebar(), BorderLayout.EAST);
			frame.pack();
			frame.setVisible(true);
			view.start();
		});
	}

	/** Builds the sidebar with every plugin's panel, the plugin list first. */
	static RuneLiteSidebar createSidebar() {
		sidebar = new RuneLiteSidebar();
		sidebar.addPlugin(new PluginsPanel(sidebar));
		sidebar.addPlugin(new LootTrackerPanel());
		sidebar.addPlugin(new LootLookupPanel());
		sidebar.addPlugin(new TimersPanel());
		sidebar.addPlugin(new OpponentInfoPanel());
		sidebar.addPlugin(new SlayerPanel());
		return sidebar;
	}

	/** Shows the named panel in the sidebar, on the event thread. */
	public static void showRuneLitePlugin(final String name) {
		if (SwingUtilities.isEventDispatchThread()) {
			sidebar.showPlugin(name);
		} else {
			SwingUtilities.invokeLater(() -> sidebar.showPlugin(name));
		}
	}

	/** A game message line. */
	public static void onChatMessage(String message) {
		GameTimers.onChatMessage(message);
		LootTracker.onChatMessage(message);
	}

	/** A client script the server runs, its arguments in the order of the plugin method's parameters. */
	public static void onClientScript(int id, Object[] args) {
		switch (id) {
			case LootLookup.SCRIPT_BEGIN:
				LootLookup.begin((Integer) args[0], (String) args[1], (Integer) args[2]);
				break;
			case LootLookup.SCRIPT_ENTRY:
				LootLookup.addEntry((Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]);
				break;
			case LootLookup.SCRIPT_END:
				LootLookup.finish();
				break;
			case LootLookup.SCRIPT_ERROR:
				LootLookup.error((String) args[0]);
				break;
			case SlayerPlugin.SCRIPT_STATE:
				SlayerPlugin.updateState((String) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3], (Integer) args[4]);
				break;
			case SlayerPlugin.SCRIPT_BLOCKS:
				SlayerPlugin.updateBlocks(Arrays.copyOf(args, args.length, String[].class));
				break;
			default:
				// Not one of the plugins' scripts.
				break;
		}
	}

	/** Each frame of the game view, before it is shown. */
	public static void onFrame(int width, int height) {
		TileMarkers.draw(width, height);
		GameTimers.drawOverlayBoxes(width, height);
		SlayerPlugin.drawOverlay(width, height);
		OpponentInfo.drawOverlay(width, height);
	}
}
