/*
 * Builds a sidebar panel that shows the current Slayer task, its progress, the task streak, Slayer
 * XP per hour and six blocked-task slots, all read from SlayerPlugin's static state. The
 * constructor lays the components out once. rebuild then copies plugin state into the existing
 * labels and checkboxes and recreates the blocked-task rows. rebuild runs on the Swing event
 * thread in three cases: once at construction, on every plugin change notification, and from a
 * one-second Swing timer. The checkboxes and the reset button write back through SlayerPlugin
 * methods, and the notifications those raise trigger rebuild again.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public final class SlayerPanel implements RuneLiteSidebar.PluginPanel
{
    private final JPanel root = new JPanel(new BorderLayout(0, 8));
    private final JLabel task = new JLabel();
    private final JLabel progress = new JLabel();
    private final JLabel streak = new JLabel();
    private final JLabel xpHour = new JLabel();
    private final JPanel blocks = new JPanel();
    /**
     * Both checkboxes start from the plugin's static flags and are re-synced on every rebuild, so
     * a flag changed elsewhere shows up within a second or on the next notification.
     */
    private final JCheckBox enabled = new JCheckBox("Enabled", SlayerPlugin.enabled);
    private final JCheckBox overlay = new JCheckBox("Overlay", SlayerPlugin.overlayEnabled);

    public SlayerPanel()
    {
        root.setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);
        root.setBorder(new EmptyBorder(10, 10, 10, 10));

        JLabel title = new JLabel("Slayer");
        title.setFont(title.getFont().deriveFont(Font.BOLD, 13f));
        title.setForeground(RuneLiteColorScheme.BRAND_ORANGE);

        JPanel header = new JPanel(new BorderLayout());
        header.setOpaque(false);
        header.add(title, BorderLayout.WEST);
        JPanel toggles = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        toggles.setOpaque(false);
        toggles.add(overlay);
        toggles.add(enabled);
        header.add(toggles, BorderLayout.EAST);

        enabled.setOpaque(false); overlay.setOpaque(false);
        // The listener only forwards the value. setSelected in rebuild does not fire ActionEvents,
        // so the round trip through the plugin's notification does not call back into this
        // listener.
        enabled.addActionListener(e -> SlayerPlugin.setEnabled(enabled.isSelected()));
        overlay.addActionListener(e -> SlayerPlugin.setOverlayEnabled(overlay.isSelected()));

        JPanel stats = new JPanel();
        stats.setOpaque(false); stats.setLayout(new BoxLayout(stats, BoxLayout.Y_AXIS));
        for (JLabel l : new JLabel[]{task, progress, streak, xpHour})
        {
            l.setForeground(RuneLiteColorScheme.TEXT_COLOR); stats.add(l); stats.add(Box.createVerticalStrut(5));
        }

        JButton reset = new JButton("Reset XP/hr"); reset.addActionListener(e -> SlayerPlugin.resetXpHour()); stats.add(reset);

        blocks.setOpaque(false); blocks.setLayout(new BoxLayout(blocks, BoxLayout.Y_AXIS));

        JPanel center = new JPanel(); center.setOpaque(false); center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
        center.add(stats);
        center.add(Box.createVerticalStrut(12));
        JLabel blockedHeader = new JLabel("Blocked tasks"); blockedHeader.setForeground(RuneLiteColorScheme.BRAND_ORANGE); blockedHeader.setFont(blockedHeader.getFont().deriveFont(Font.BOLD)); center.add(blockedHeader);
        center.add(blocks);

        root.add(header, BorderLayout.NORTH);
        root.add(center, BorderLayout.CENTER);

        SlayerPlugin.addChangeListener(this::rebuild);
        // Change notifications alone would leave XP/hr stale, because that rate depends on elapsed
        // time as well as XP; the timer keeps it moving between updates.
        Timer refreshTimer = new Timer(1000, e -> rebuild());
        refreshTimer.start();
        rebuild();
    }

    private void rebuild()
    {
        enabled.setSelected(SlayerPlugin.enabled);
        overlay.setSelected(SlayerPlugin.overlayEnabled);

        String name = SlayerPlugin.getTaskName();
        if (name == null) name = "";
        int total = SlayerPlugin.getTotal();
        int remaining = SlayerPlugin.getRemaining();

        task.setText("Task: " + (name.isEmpty() ? "None" : name));
        // Done is total minus remaining, floored at zero: total 120 and remaining 45 gives
        // "Progress: 75 / 120  (45 left)".
        progress.setText("Progress: " + Math.max(0, total - remaining) + " / " + total + "  (" + remaining + " left)");
        streak.setText("Task streak: " + SlayerPlugin.getStreak());
        xpHour.setText("Slayer XP/hr: " + RuneLiteFormat.quantity(SlayerPlugin.getXpPerHour()));

        // The rows are rebuilt from scratch each time, always six of them. Slots missing from the
        // array, null or empty read "Empty". The revalidate and repaint afterwards are needed
        // because the children were replaced.
        blocks.removeAll();
        String[] blockedTasks = SlayerPlugin.getBlocked();
        if (blockedTasks == null) blockedTasks = new String[0];
        for (int i = 0; i < 6; i++)
        {
            String blocked = i < blockedTasks.length ? blockedTasks[i] : "";
            if (blocked == null) blocked = "";
            JLabel l = new JLabel((i + 1) + ". " + (blocked.isEmpty() ? "Empty" : blocked));
            l.setForeground(RuneLiteColorScheme.TEXT_COLOR);
            blocks.add(l);
        }
        blocks.revalidate(); blocks.repaint();
    }

    @Override public String getName() { return "Slayer"; }
    @Override public String getIconResource() { return "slayer_icon.png"; }
    @Override public JComponent getPanel() { return root; }
}
