/*
 * Holds a single current opponent and draws it as a name and health bar overlay. setServerOpponent
 * builds the snapshot from exact hit points, the private helpers build it from a raw health ratio,
 * and each write replaces the immutable Opponent under the OpponentInfo.class lock. Readers go
 * through getCurrent, which drops a snapshot older than twelve seconds, so drawOverlay stops
 * showing a target that is no longer updated. Every change queues one task on the Swing event
 * thread that runs all listeners in order.
 */
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public final class OpponentInfo
{
    private OpponentInfo()
    {
    }

    public static boolean enabled = true;
    public static boolean overlayEnabled = true;

    /**
     * Age limit in milliseconds for a snapshot; it is checked lazily in getCurrent, not by a
     * timer.
     */
    private static final long EXPIRE_AFTER_MS = 12000L;

    private static Opponent current;
    private static final List<Runnable> CHANGE_LISTENERS = new ArrayList<>();

    /**
     * Disabling also forgets the opponent; enabling again shows nothing until the next update.
     */
    public static synchronized void setEnabled(boolean value)
    {
        enabled = value;

        if (!enabled)
        {
            current = null;
        }

        notifyChanged();
    }

    public static synchronized void setOverlayEnabled(boolean value)
    {
        overlayEnabled = value;
        notifyChanged();
    }

    public static synchronized void clear()
    {
        current = null;
        notifyChanged();
    }

    // type: 0 clears the opponent, 1 = NPC, anything else = player
    public static void setServerOpponent(int type, int index, String name, int currentHp, int maxHp)
    {
        if (!enabled)
        {
            return;
        }

        // A missing or empty name clears the opponent the same way type 0 does, and clear notifies
        // listeners itself.
        if (type == 0 || name == null || name.length() == 0)
        {
            clear();
            return;
        }

        // Clamping keeps the division safe and the result within 0 to 100: maxHp 0 becomes 1, and
        // currentHp 120 of 99 becomes 99 of 99.
        int safeMax = Math.max(1, maxHp);
        int safeCurrent = Math.max(0, Math.min(currentHp, safeMax));

        // Rounded, not truncated: 57 of 99 is 57.58, stored as 58.
        int healthPercent = (int)Math.round((safeCurrent * 100.0) / safeMax);

        String type_text =(type == 1) ? "NPC" : "Player";
        String hp_text = safeCurrent + "/" + safeMax;
        synchronized (OpponentInfo.class)
        {
            // rawHealthRatio and rawHealthScale carry the clamped current and maximum here, unlike
            // the ratio path where they hold the raw ratio and scale.
            OpponentInfo.current = new OpponentInfo.Opponent(
                stripTags(name),
                type_text,
                healthPercent,
                safeCurrent,
                safeMax,
                hp_text,
                System.currentTimeMillis()
            );
        }

        notifyChanged();
    }

    public static void addChangeListener(Runnable listener)
    {
        if (listener == null)
        {
            return;
        }

        synchronized (OpponentInfo.class)
        {
            CHANGE_LISTENERS.add(listener);
        }
    }

    /**
     * Changes state on read: an expired snapshot is cleared here without notifying listeners.
     */
    public static synchronized Opponent getCurrent()
    {
        if (current != null && System.currentTimeMillis() - current.updatedAt > EXPIRE_AFTER_MS)
        {
            current = null;
        }

        return current;
    }

    // -------------------------------------------------
    // Called from the client mixins/callbacks.
    // -------------------------------------------------

    public static void onNpcHealthBar(NPC npc, int npcIndex)
    {
        if (enabled && isRelevantNpcOpponent(npc, npcIndex))
        {
            onEntityHealthBar(getNpcName(npc), "NPC", npc.health_ratio, npc.health_scale);
        }
    }

    public static void onPlayerHealthBar(PlayerEntity player, int playerIndex)
    {
        if (enabled && isRelevantPlayerOpponent(player, playerIndex))
        {
            onEntityHealthBar(getPlayerName(player), "Player", player.health_ratio, player.health_scale);
        }
    }

    public static void onNpcHit(NPC npc, int npcIndex)
    {
        if (enabled && isRelevantNpcOpponent(npc, npcIndex))
        {
            onEntitySeen(getNpcName(npc), "NPC");
        }
    }

    public static void onPlayerHit(PlayerEntity player, int playerIndex)
    {
        if (enabled && isRelevantPlayerOpponent(player, playerIndex))
        {
            onEntitySeen(getPlayerName(player), "Player");
        }
    }

    public static void onNpcHealthBar(NPC npc)
    {
        onNpcHealthBar(npc, -1);
    }

    public static void onPlayerHealthBar(PlayerEntity player)
    {
        onPlayerHealthBar(player, -1);
    }

    /**
     * Refreshes the timestamp and type, keeping the known health when the name matches the current
     * opponent and starting with unknown health (-1 and ?) otherwise; an empty name is replaced by
     * the type text.
     */
    private static void onEntitySeen(String name, String type)
    {
        if (name == null || name.length() == 0)
        {
            name = type;
        }

        synchronized (OpponentInfo.class)
        {

        if (current != null && current.name.equals(name))
        {
            current = new Opponent(name, type, current.healthPercent, current.rawHealthRatio, current.rawHealthScale, current.hpText, System.currentTimeMillis());
        }
        else
        {
            current = new Opponent(name, type, -1, -1, -1, "?", System.currentTimeMillis());
        }

        }

        notifyChanged();
    }

    private static void onEntityHealthBar(String name, String type, int health, int healthScale)
    {
        onEntityRatio(name, type, health, healthScale);
    }

    /**
     * Always replaces the current opponent, whatever its name; the scale is only stored, and the
     * percentage is guessed from the ratio alone by ratioToPercent.
     */
    private static void onEntityRatio(String name, String type, int health_ratio, int health_scale)
    {
        if (name == null || name.length() == 0)
        {
            name = type;
        }

        int percent = -1;
        String hpText = "?";

        // A ratio of zero or below leaves health unknown rather than 0%, so the bar stays unfilled
        // and the text shows ?; a ratio of 15 gives 50 and ~50%.
        if (health_ratio > 0)
        {
            percent = ratioToPercent(health_ratio);
            hpText = "~" + percent + "%";
        }

        synchronized (OpponentInfo.class)
        {

        current = new Opponent(name, type, percent, health_ratio, health_scale, hpText, System.currentTimeMillis());

        }

        notifyChanged();
    }

    // -------------------------------------------------
    // Overlay drawing.
    // -------------------------------------------------

    public static void drawOverlay(int canvasWidth, int canvasHeight)
    {
        if (!enabled || !overlayEnabled || Class300.graphics_toolkit == null)
        {
            return;
        }

        // Goes through getCurrent so an expired opponent is cleared before drawing.
        Opponent opponent = getCurrent();

        if (opponent == null)
        {
            return;
        }

        // All drawing sits in one try, so a failure in the toolkit or font is swallowed and never
        // reaches the caller.
        try
        {
            Class200 toolkit = Class300.graphics_toolkit;

            // HP bar: translucent dark background, grey border, red track, green filled part.
            int x = 6;
            int y = 22;
            // Width grows by 7 per name character on a base of 14, held between 128 and 300: 10
            // characters give 84 and so 128, 40 give 294, 50 give 300.
            int w = Math.max(128, Math.min(300, 14 + opponent.name.length() * 7));
            int h = 34;

            int background_colour = 0xAA111111;
            int border_colour = 0xFF303030;
            int health_background_colour = 0xFF8B1A1A;
            int health_colour = 0xFF2DB83D;

            toolkit.C(x, y, w, h, background_colour, 0);
            toolkit.method1085(x, y, w, h, border_colour, 1);

            int bx = x + 3;
            int by = y + 19;
            int bw = w - 6;
            int bh = 12;

            toolkit.C(bx, by, bw, bh, health_background_colour, 0);

            // Unknown health (-1) leaves only the red track.
            if (opponent.healthPercent >= 0)
            {
                // Integer arithmetic: with w 128 the track is 122 wide, and 58% fills 7076 / 100 =
                // 70.
                int health_width = Math.max(0, Math.min(bw, bw * opponent.healthPercent / 100));
                toolkit.C(bx, by, health_width, bh, health_colour, 0);
            }

            toolkit.method1085(bx, by, bw, bh, 0xFF1E1E1E, 1);

            Class267 font = Class154.aClass267_1996;

            // Without a font the bar is still drawn, just without the name and health text.
            if (font != null)
            {
                font.method1472(y + 13, (byte)122, 0xFF000000, -1, opponent.name, x + 5);
                font.method1470(-1, by + 10, opponent.hpText, true, x + w / 2, 0xFF000000);
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    // -------------------------------------------------
    // Helpers.
    // -------------------------------------------------

    // An NPC counts as relevant when the local player faces it, when it faces the local player,
    // or when the local player faces nothing or no opponent is known yet.
    private static boolean isRelevantNpcOpponent(NPC npc, int npcIndex)
    {
        // A missing local player or any failure counts as relevant, so errors never hide an
        // opponent.
        try
        {
            if (Class58.selfPlayer == null)
            {
                return true;
            }

            Class334_Sub2_Sub6 self = Class58.selfPlayer;

            // npcIndex is compared with faceEntity as it is here, while the player check below
            // adds 32768 first.
            if (npcIndex >= 0 && self.faceEntity == npcIndex)
            {
                return true;
            }

            if (npc.faceEntity >= 32768 && npc.faceEntity - 32768 == self.index)
            {
                return true;
            }

            if (self.faceEntity == -1 || current == null)
            {
                return true;
            }

            return false;
        }
        catch (Throwable ignored)
        {
            return true;
        }
    }

    private static boolean isRelevantPlayerOpponent(PlayerEntity player, int playerIndex)
    {
        try
        {
            if (Class58.selfPlayer == null)
            {
                return true;
            }

            Class334_Sub2_Sub6 self = Class58.selfPlayer;

            if (playerIndex >= 0 && self.faceEntity == playerIndex + 32768)
            {
                return true;
            }

            if (player.faceEntity == self.index + 32768)
            {
                return true;
            }

            if (self.faceEntity == -1 || current == null)
            {
                return true;
            }

            return false;
        }
        catch (Throwable ignored)
        {
            return true;
        }
    }

    private static String getNpcName(NPC npc)
    {
        try
        {
            if (npc.aClass78_9555 == null)
            {
                return "NPC";
            }

            // A definition with a null name gives null, since stripTags passes null through; a
            // missing definition or any failure gives NPC.
            return stripTags(npc.aClass78_9555.aString1045);
        }
        catch (Throwable ignored)
        {
            return "NPC";
        }
    }

    private static String getPlayerName(PlayerEntity player)
    {
        try
        {
            // An empty or null username, or a failure, falls back to Player.
            String name = player.getUsername(false, false);

            if (name == null || name.length() == 0)
            {
                return "Player";
            }

            return name;
        }
        catch (Throwable ignored)
        {
            return "Player";
        }
    }

    // Maps a raw health ratio to a percentage, guessing the scale (30, 100 or 255) from its size.
    private static int ratioToPercent(int ratio)
    {
        if (ratio <= 0)
        {
            return 0;
        }

        // Worked values: 1 gives 3, 30 gives 100, 31 to 100 are returned as they are, 128 gives 50
        // and 255 gives 100; the floor of 1 keeps any positive ratio from showing 0%, and values
        // past 255 are capped at 100.
        if (ratio <= 30)
        {
            return Math.min(100, Math.max(1, (int)Math.round((ratio * 100.0) / 30.0)));
        }

        if (ratio <= 100)
        {
            return ratio;
        }

        return Math.min(100, Math.max(1, (int)Math.round((ratio * 100.0) / 255.0)));
    }

    private static String stripTags(String input)
    {
        // Passes null through instead of throwing, so callers may hand it a missing name.
        return input == null ? null : input.replaceAll("<[^>]*>", "");
    }

    private static void notifyChanged()
    {
        List<Runnable> listeners;

        synchronized (OpponentInfo.class)
        {
            listeners = new ArrayList<>(CHANGE_LISTENERS);
        }

        // One task for all listeners, run in snapshot order on the Swing event thread; listeners
        // added after the snapshot above are not in this batch.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                for (Runnable listener : listeners)
                {
                    listener.run();
                }
            }
        });
    }

    /**
     * Immutable snapshot, so a reader holding one keeps a consistent view while writers replace
     * current; healthPercent -1 marks unknown health.
     */
    public static final class Opponent
    {
        public final String name;
        public final String type;
        public final int healthPercent;
        public final int rawHealthRatio;
        public final int rawHealthScale;
        public final String hpText;
        public final long updatedAt;

        Opponent(String name, String type, int healthPercent, int rawHealthRatio, int rawHealthScale, String hpText, long updatedAt)
        {
            this.name = name;
            this.type = type;
            this.healthPercent = healthPercent;
            this.rawHealthRatio = rawHealthRatio;
            this.rawHealthScale = rawHealthScale;
            this.hpText = hpText;
            this.updatedAt = updatedAt;
        }
    }
}
