/*
 * Test helpers: one game view shared by all tests, as the program has one; the stand-in world put
 * back as the program starts it; waiting for the plugins' listeners; finding components.
 */
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

final class Ui {
	/** The plain ground colour of the game view. */
	static final int GROUND = 0x3E542D;
	static final client VIEW = new client();

	private Ui() {
	}

	static void resetWorld() {
		Class145.aClass205_1917.clear();
		Arrays.fill(Class134_Sub2.localPlayerEntities, null);
		GameServer.handle("move 3200 3200 0");
		Class58.selfPlayer.faceEntity = -1;
	}

	/** Runs what the plugins queued on the event thread. */
	static void flush() throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** The colour at x, y of a new frame of the game view. */
	static int frameRgb(int x, int y) {
		return VIEW.drawFrame().getRGB(x, y) & 0xFFFFFF;
	}

	static <T extends Component> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	/** The texts of the labels, less icons without text, read on the event thread. */
	static List<String> labels(Component root) throws Exception {
		List<String> texts = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (JLabel label : all(root, JLabel.class)) {
				if (label.getText() != null) {
					texts.add(label.getText());
				}
			}
		});
		return texts;
	}

	/** The sidebar's panel of that title. */
	static Container card(RuneLiteSidebar sidebar, String title) {
		for (Component card : ((Container) sidebar.getComponent(0)).getComponents()) {
			if (all(card, JLabel.class).get(0).getText().equals(title)) {
				return (Container) card;
			}
		}
		throw new AssertionError("no panel " + title);
	}

	/**
	 * Clicks the first button or box with that text or tooltip on the event thread, as a person
	 * does, then runs what the click queued there.
	 */
	static void click(Component root, String text) throws Exception {
		AbstractButton button = button(root, text);
		SwingUtilities.invokeAndWait(button::doClick);
		flush();
	}

	/** The first button or box with that text or tooltip. */
	static AbstractButton button(Component root, String text) {
		for (AbstractButton button : all(root, AbstractButton.class)) {
			if (text.equals(button.getText()) || text.equals(button.getToolTipText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
