/*
 * Builds a sidebar panel with checkboxes tied to the static flags of GameTimers and a scrolling
 * list of the current timers and their remaining time. The constructor lays out the header, the
 * options, the list and the clear button. It then registers a change listener and starts a 500 ms
 * Swing timer, and both of these call refresh. refresh copies every flag into its checkbox and
 * rebuilds the list from GameTimers.getTimers each time, so the panel keeps no timer state of its
 * own. Checkbox actions write straight back to GameTimers, and the next refresh shows whatever
 * GameTimers stored.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Sidebar panel listing the active timers, with toggles for the timer
 * categories. The panel refreshes every 500ms so remaining times count down.
 */
public final class TimersPanel implements RuneLiteSidebar.PluginPanel {

    /**
     * root is the one component handed out by getPanel; its 8 px vertical gap separates the
     * options, the timer list and the clear button.
     */
    private final JPanel root = new JPanel(new BorderLayout(0, 8));
    private final JPanel list;
    private final JCheckBox enabledBox;
    private final JCheckBox overlayBox;
    private final JCheckBox statBox;
    private final JCheckBox freezeBox;
    private final JCheckBox potionBox;
    /**
     * A Swing Timer runs its action on the event dispatch thread, so the periodic refreshes touch
     * components on that thread.
     */
    private final Timer refreshTimer;

    public TimersPanel() {
        root.setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);
        root.setBorder(new EmptyBorder(10, 10, 10, 10));

        JLabel title = new JLabel("Timers");
        title.setFont(title.getFont().deriveFont(Font.BOLD, 13f));
        title.setForeground(RuneLiteColorScheme.BRAND_ORANGE);

        // The starting checked state is read from GameTimers once here; after that, refresh keeps
        // each box in step with the flag.
        enabledBox = makeBox("Enabled", GameTimers.enabled);
        enabledBox.addActionListener(e -> GameTimers.setEnabled(enabledBox.isSelected()));
        JPanel header = new JPanel(new BorderLayout(6, 0));
        header.setOpaque(false);
        header.add(title, BorderLayout.WEST);
        header.add(enabledBox, BorderLayout.EAST);

        overlayBox = makeBox("On-screen timer boxes", GameTimers.overlayEnabled);
        overlayBox.addActionListener(e -> GameTimers.setOverlayEnabled(overlayBox.isSelected()));
        statBox = makeBox("Stats", GameTimers.statTimersEnabled);
        statBox.addActionListener(e -> GameTimers.setStatTimersEnabled(statBox.isSelected()));
        freezeBox = makeBox("Freeze timers", GameTimers.freezeTimersEnabled);
        freezeBox.addActionListener(e -> GameTimers.setFreezeTimersEnabled(freezeBox.isSelected()));
        potionBox = makeBox("Potions", GameTimers.potionTimersEnabled);
        potionBox.addActionListener(e -> GameTimers.setPotionTimersEnabled(potionBox.isSelected()));
        JPanel options = new JPanel();
        options.setOpaque(false);
        options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));
        options.add(overlayBox);
        options.add(Box.createVerticalStrut(4));
        options.add(statBox);
        options.add(freezeBox);
        options.add(potionBox);

        list = new JPanel();
        list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
        list.setBackground(RuneLiteColorScheme.DARK_GRAY_COLOR);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(BorderFactory.createLineBorder(RuneLiteColorScheme.BORDER_COLOR, 1));
        scroll.getViewport().setBackground(RuneLiteColorScheme.DARK_GRAY_COLOR);

        JButton clear = new JButton("Clear timers");
        clear.addActionListener(e -> GameTimers.clear());

        JPanel north = new JPanel();
        north.setOpaque(false);
        north.setLayout(new BoxLayout(north, BoxLayout.Y_AXIS));
        north.add(header);
        north.add(Box.createVerticalStrut(8));
        north.add(options);

        root.add(north, BorderLayout.NORTH);
        root.add(scroll, BorderLayout.CENTER);
        root.add(clear, BorderLayout.SOUTH);

        // The anonymous Runnable reaches the outer instance through TimersPanel.this to rebuild
        // the view whenever GameTimers reports a change.
        GameTimers.addChangeListener(new Runnable() {
            @Override
            public void run() {
                TimersPanel.this.refresh();
            }
        });
        // refresh periodically so remaining times count down between change events
        refreshTimer = new Timer(500, e -> refresh());
        refreshTimer.start();
        // This first call fills the list at once instead of leaving it blank until the timer's
        // first tick.
        refresh();
    }

    /**
     * Shared styling for every toggle: transparent so the parent's dark background shows through,
     * and not focusable so a click does not move keyboard focus onto it.
     */
    private JCheckBox makeBox(String text, boolean selected) {
        JCheckBox b = new JCheckBox(text, selected);
        b.setOpaque(false);
        b.setForeground(RuneLiteColorScheme.TEXT_COLOR);
        b.setFocusable(false);
        return b;
    }

    private void refresh() {
        // setSelected does not fire ActionListeners, so syncing the boxes here never calls the
        // GameTimers setters again.
        enabledBox.setSelected(GameTimers.enabled);
        overlayBox.setSelected(GameTimers.overlayEnabled);
        statBox.setSelected(GameTimers.statTimersEnabled);
        freezeBox.setSelected(GameTimers.freezeTimersEnabled);
        potionBox.setSelected(GameTimers.potionTimersEnabled);
        // All rows are discarded and rebuilt on every call; when there are no timers, a single
        // placeholder label takes their place.
        list.removeAll();
        List<GameTimers.TimerEntry> timers = GameTimers.getTimers();
        if (timers.isEmpty()) {
            JLabel empty = new JLabel("No active timers");
            empty.setBorder(new EmptyBorder(8, 8, 8, 8));
            empty.setForeground(RuneLiteColorScheme.TEXT_COLOR);
            list.add(empty);
        } else {
            for (GameTimers.TimerEntry t : timers) {
                list.add(makeRow(t));
            }
        }
        // After removeAll and add, revalidate makes BoxLayout recompute sizes and repaint clears
        // the area left by removed rows.
        list.revalidate();
        list.repaint();
    }

    private JPanel makeRow(GameTimers.TimerEntry t) {
        JPanel row = new JPanel(new BorderLayout(6, 0));
        // Caps the row height at 28 px so BoxLayout does not stretch a few rows to fill the
        // viewport; the width may still grow.
        row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 28));
        row.setBorder(new EmptyBorder(5, 6, 5, 6));
        row.setBackground(RuneLiteColorScheme.DARKER_GRAY_COLOR);

        JLabel name = new JLabel(t.name);
        name.setForeground(RuneLiteColorScheme.TEXT_COLOR);
        JLabel remaining = new JLabel(format(t.remainingMs()));
        remaining.setForeground(RuneLiteColorScheme.BRAND_ORANGE);

        row.add(name, BorderLayout.WEST);
        row.add(remaining, BorderLayout.EAST);
        return row;
    }

    private String format(long ms) {
        // Rounds up to whole seconds, so a timer shows 0:00 only once no time is left; e.g. 61001
        // ms gives (61001+999)/1000 = 62 s, which is 1 min 2 s.
        long totalSec = (ms + 999) / 1000;
        long min = totalSec / 60;
        long sec = totalSec % 60;
        // Seconds are padded to two digits, but minutes are neither padded nor wrapped into hours;
        // e.g. 3725 s becomes "62:05" and 62 s becomes "1:02".
        return min + ":" + (sec < 10 ? "0" : "") + sec;
    }

    @Override
    public String getName() {
        return "Timers";
    }

    @Override
    public String getTabLabel() {
        return "⏱";
    }

    @Override
    public JComponent getPanel() {
        // Returns the same root instance on every call, so the host always receives the one live
        // component.
        return root;
    }
}
