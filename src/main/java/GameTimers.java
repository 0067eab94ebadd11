/*
 * Keeps a list of countdown timers for freezes, potions, stat boosts and a few spells, started
 * from chat lines and drawn as a grid of icon boxes. onChatMessage strips markup, lowercases the
 * text, matches known phrases and calls addTimer, which replaces any timer with the same name and
 * then tells listeners. All timer state sits in static lists guarded by the GameTimers class
 * monitor, and listeners always run later on the Swing event thread. drawOverlayBoxes takes a
 * trimmed copy of the list each frame and looks up icons through several caches that fall back
 * from one source to the next.
 */
import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.SwingUtilities;

public final class GameTimers {

    /**
     * The category decides which toggle blocks and clears an entry; OTHER has no toggle of its own
     * and is gated only by enabled.
     */
    public enum TimerCategory {
        FREEZE,
        POTION,
        STAT,
        OTHER
    }

    /**
     * Master switch read by onChatMessage, addTimer and drawOverlayBoxes; assigning it directly
     * skips the listener notification that setEnabled performs.
     */
    public static boolean enabled = true;
    public static boolean overlayEnabled = true;

    /**
     * Per-category switches; writing these fields directly neither removes existing entries nor
     * notifies, unlike the matching setters.
     */
    public static boolean statTimersEnabled = true;
    public static boolean freezeTimersEnabled = true;
    public static boolean potionTimersEnabled = true;

    /**
     * Immutable record of one timer; restarting a timer means replacing the entry, which addTimer
     * does by name.
     */
    public static final class TimerEntry {
        public final String name;
        public final TimerCategory category;
        /**
         * Absolute wall-clock time in milliseconds, computed as now + durationMs when the entry is
         * added.
         */
        public final long expiresAt;
        public final long durationMs;
        public final int iconItemId;

        TimerEntry(String name, TimerCategory category, long expiresAt, long durationMs, int iconItemId) {
            this.name = name;
            this.category = category;
            this.expiresAt = expiresAt;
            this.durationMs = durationMs;
            this.iconItemId = iconItemId;
        }

        /**
         * Clamped at zero, so an entry that expired 500 ms ago reads 0 until trimExpired removes
         * it.
         */
        public long remainingMs() {
            return Math.max(0L, expiresAt - System.currentTimeMillis());
        }
    }

    /**
     * Guarded by the class monitor; insertion order is the draw order, and addTimer keeps at most
     * one entry per name.
     */
    private static final List<TimerEntry> TIMERS = new ArrayList<TimerEntry>();
    /**
     * Runnables run on the Swing event thread after every state change; there is no removal, and
     * adding the same listener twice makes it run twice.
     */
    private static final List<Runnable> CHANGE_LISTENERS = new ArrayList<Runnable>();

    /**
     * Negative pseudo item ids mark spell timers, sending getItemSprite down the spell-sprite
     * path; they must stay negative because SPELL_SPRITE_CACHE also holds entries keyed by the
     * positive sprite ids below.
     */
    private static final int SPELL_ICON_ICE_BARRAGE = -1001;
    private static final int SPELL_ICON_ICE_BLITZ = -1002;
    private static final int SPELL_ICON_ICE_BURST = -1003;
    private static final int SPELL_ICON_VENGEANCE = -1004;
    private static final int SPELL_ICON_TELEBLOCK = -1005;
    /**
     * Sprite ids used by getSpellSpriteId; Ice Blitz and Ice Burst also map to
     * SPRITE_ID_ICE_BARRAGE.
     */
    private static final int SPRITE_ID_ICE_BARRAGE = 328;
    private static final int SPRITE_ID_VENGEANCE = 564;
    private static final int SPRITE_ID_TELEBLOCK = 1565;

    private GameTimers() {
    }

    /**
     * Setters run under the class monitor, so a change can't interleave with addTimer or
     * getTimers, and each one notifies listeners even when the value is unchanged.
     */
    public static synchronized void setEnabled(boolean value) {
        enabled = value;
        notifyChanged();
    }

    public static synchronized void setOverlayEnabled(boolean value) {
        overlayEnabled = value;
        notifyChanged();
    }

    /**
     * Turning a category off also drops its current entries; turning it back on does not restore
     * them.
     */
    public static synchronized void setStatTimersEnabled(boolean value) {
        statTimersEnabled = value;
        if (!value) {
            removeCategory(TimerCategory.STAT);
        }
        notifyChanged();
    }

    public static synchronized void setFreezeTimersEnabled(boolean value) {
        freezeTimersEnabled = value;
        if (!value) {
            removeCategory(TimerCategory.FREEZE);
        }
        notifyChanged();
    }

    public static synchronized void setPotionTimersEnabled(boolean value) {
        potionTimersEnabled = value;
        if (!value) {
            removeCategory(TimerCategory.POTION);
        }
        notifyChanged();
    }

    /**
     * A null listener is ignored silently.
     */
    public static void addChangeListener(Runnable listener) {
        if (listener == null) {
            return;
        }
        synchronized (GameTimers.class) {
            CHANGE_LISTENERS.add(listener);
        }
    }

    /**
     * Drops expired entries first, then returns a copy so callers can iterate without holding the
     * lock.
     */
    public static synchronized List<TimerEntry> getTimers() {
        trimExpired(System.currentTimeMillis());
        return new ArrayList<TimerEntry>(TIMERS);
    }

    public static synchronized void clear() {
        TIMERS.clear();
        notifyChanged();
    }

    /**
     * Not synchronized: the enabled and category flags are read here without the lock, but
     * addTimer checks them again under the monitor before adding anything.
     */
    public static void onChatMessage(final String rawMessage) {
        if (!enabled || rawMessage == null) {
            return;
        }
        // Removes markup before matching, so "<col=ff0000>You have been frozen!</col>" becomes
        // "You have been frozen!" and then lowercase.
        final String message = stripTags(rawMessage);
        final String msg = message.toLowerCase(Locale.ENGLISH);
        // A death message wipes every timer and ends processing, so nothing else in that line can
        // start a timer.
        if (msg.contains("oh dear, you have died")) {
            clear();
            return;
        }

        // One timestamp shared by every timer this message starts, so they all count down from the
        // same instant.
        final long now = System.currentTimeMillis();

        // An else-if chain, so a single message starts at most one freeze timer, and the earlier
        // phrases win: a line containing both "ice blitz" and "snare" starts only Ice Blitz.
        if (freezeTimersEnabled) {
            // Ice Barrage: only the exact freeze text.
            if (msg.trim().equals("you have been frozen!")) {
                addTimer("Ice Barrage", TimerCategory.FREEZE, 20000L, now, SPELL_ICON_ICE_BARRAGE);
            } else if (containsAny(msg, "ice blitz", "blitzed")) {
                addTimer("Ice Blitz", TimerCategory.FREEZE, 15000L, now, SPELL_ICON_ICE_BLITZ);
            } else if (containsAny(msg, "ice burst", "bursted")) {
                addTimer("Ice Burst", TimerCategory.FREEZE, 10000L, now, SPELL_ICON_ICE_BURST);
            } else if (containsAny(msg, "entangle")) {
                addTimer("Entangle", TimerCategory.FREEZE, 15000L, now, 561);
            } else if (containsAny(msg, "snare")) {
                addTimer("Snare", TimerCategory.FREEZE, 10000L, now, 561);
            } else if (containsAny(msg, "freeze immunity", "immune to freeze", "immunity to freezing")) {
                addTimer("Freeze immunity", TimerCategory.FREEZE, 3000L, now, 563);
            }
        }

        // 420000 ms is seven minutes; the line is checked independently of the freeze chain above.
        if (statTimersEnabled && msg.contains("a surge of magical power")) {
            addTimer("Imbued heart", TimerCategory.STAT, 420000L, now, 3995);
        }


        // Vengeance: the exact cast phrases, or "vengeance" together with a
        // cast/active/rebound word.
        if (containsAny(msg,
                "you cast a vengeance",
                "you cast vengeance",
                "vengeance is now active")
            || (containsAny(msg, "vengeance")
                && containsAny(msg, "cast", "active", "rebound", "again"))) {
            // For example a line containing both "vengeance" and "rebound" matches through the
            // second condition even though none of the exact cast phrases appear.
            addTimer("Vengeance", TimerCategory.OTHER, 30000L, now, SPELL_ICON_VENGEANCE);
        }

        // Teleblock; half duration when the message mentions it.
        if (containsAny(msg,
                "tele block",
                "teleblocked",
                "tele-block")) {
            // Teleblock is category OTHER, so only enabled gates it; "you have been teleblocked"
            // gives 300000 ms (5:00), and the same line containing "half" gives 150000 ms (2:30).
            addTimer("Teleblock",
                TimerCategory.OTHER,
                msg.contains("half") ? 150000L : 300000L,
                now, SPELL_ICON_TELEBLOCK);
        }

        // Another first-match chain, tried in this order; several of these potions are filed under
        // STAT rather than POTION, which changes which toggle clears them.
        if (potionTimersEnabled) {
            if (containsAny(msg, "antifire")) {
                addTimer("Antifire", TimerCategory.POTION, 360000L, now, 2452);
            } else if (containsAny(msg, "super combat", "combat potion")) {
                // Filed as STAT, so setStatTimersEnabled(false) removes it even though it was
                // started from the potion branch.
                addTimer("Super combat", TimerCategory.STAT, 300000L, now, 9739);
            } else if (containsAny(msg, "overload")) {
                addTimer("Overload", TimerCategory.POTION, 300000L, now, 15332);
            } else if (containsAny(msg, "prayer potion")) {
                addTimer("Prayer potion", TimerCategory.POTION, 60000L, now, 2434);
            } else if (containsAny(msg, "super strength")) {
                addTimer("Super strength", TimerCategory.STAT, 60000L, now, 2440);
            } else if (containsAny(msg, "super attack")) {
                addTimer("Super attack", TimerCategory.STAT, 60000L, now, 2436);
            } else if (containsAny(msg, "super defence", "super defense")) {
                addTimer("Super defence", TimerCategory.STAT, 60000L, now, 2442);
            } else if (containsAny(msg, "ranging potion", "range potion")) {
                addTimer("Ranging", TimerCategory.STAT, 60000L, now, 2444);
            } else if (containsAny(msg, "magic potion")) {
                addTimer("Magic", TimerCategory.STAT, 60000L, now, 3040);
            }
        }
    }

    /**
     * Rejects the timer if its category is switched off, replaces any existing entry with the same
     * name so re-casting restarts the countdown, appends the new entry, trims expired ones and
     * notifies listeners.
     */
    public static synchronized void addTimer(String name, TimerCategory category, long durationMs, long now, int iconItemId) {
        if (!enabled) {
            return;
        }
        if (category == TimerCategory.FREEZE && !freezeTimersEnabled) {
            return;
        }
        if (category == TimerCategory.POTION && !potionTimersEnabled) {
            return;
        }
        // STAT entries are refused only when both the stat and the potion switch are off, so
        // either switch alone lets them through.
        if (category == TimerCategory.STAT && (!statTimersEnabled) && !potionTimersEnabled) {
            return;
        }
        // Matching is by exact name, not category, so "Ice Blitz" replaces only an earlier "Ice
        // Blitz" and leaves an "Ice Barrage" entry running.
        Iterator<TimerEntry> it = TIMERS.iterator();
        while (it.hasNext()) {
            TimerEntry t = it.next();
            if (t.name.equals(name)) {
                it.remove();
            }
        }
        TIMERS.add(new TimerEntry(name, category, now + durationMs, durationMs, iconItemId));
        // Trimming uses the caller's now, so an entry with durationMs of zero or less is removed
        // again straight away, though listeners are still notified.
        trimExpired(now);
        notifyChanged();
    }

    /**
     * Shorthand for an OTHER timer with no icon; the -1 id leads getItemSprite to the generated
     * fallback icon.
     */
    public static void addTimer(String name, long durationMs, long now) {
        addTimer(name, TimerCategory.OTHER, durationMs, now, -1);
    }

    /**
     * Called only from the synchronized setters, which already hold the monitor that guards
     * TIMERS.
     */
    private static void removeCategory(TimerCategory category) {
        Iterator<TimerEntry> it = TIMERS.iterator();
        while (it.hasNext()) {
            if (it.next().category == category) {
                it.remove();
            }
        }
    }

    /**
     * An entry whose expiresAt equals now counts as expired.
     */
    private static void trimExpired(long now) {
        Iterator<TimerEntry> it = TIMERS.iterator();
        while (it.hasNext()) {
            if (it.next().expiresAt <= now) {
                it.remove();
            }
        }
    }

    /**
     * Plain substring test, true on the first hit, with no word boundaries: "snare" also matches
     * inside longer words.
     */
    private static boolean containsAny(String source, String... parts) {
        for (int i = 0; i < parts.length; i++) {
            if (source.contains(parts[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops every "<...>" run; an unmatched "<" with no closing ">" is kept.
     */
    private static String stripTags(String value) {
        return value.replaceAll("<[^>]*>", "");
    }

    /**
     * Copies the listener list under the lock, then queues the calls on the Swing event thread, so
     * listeners run after the caller's synchronized block has released the monitor and never under
     * it. The nested synchronized block is reentrant when the caller already holds the class
     * monitor.
     */
    private static void notifyChanged() {
        final List<Runnable> listeners;
        synchronized (GameTimers.class) {
            listeners = new ArrayList<Runnable>(CHANGE_LISTENERS);
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (Runnable listener : listeners) {
                    listener.run();
                }
            }
        });
    }

    /**
     * Lays boxes out four per row, left to right and top to bottom, anchored so the whole grid
     * sits just above a region 166 pixels tall at the bottom of the given height.
     */
    public static void drawOverlayBoxes(int width, int height) {
        if (!enabled || !overlayEnabled) {
            return;
        }
        List<TimerEntry> snapshot = getTimers();
        if (snapshot.isEmpty() || Class300.graphics_toolkit == null) {
            return;
        }
        Class200 g = Class300.graphics_toolkit;
        int boxSize = 42;
        int gap = 3;
        int perRow = 4;
        // Ceiling division: 5 timers give (5 + 3) / 4 = 2 rows; the Math.max keeps at least one
        // row.
        int rows = Math.max(1, (snapshot.size() + perRow - 1) / perRow);
        int x = 8;
        int chatboxTop = Math.max(8, height - 166);
        // With height 600 and two rows: chatboxTop = 434, y = 434 - 4 - 84 - 3 = 343, so the
        // second row ends at 343 + 45 + 42 = 430, four pixels above 434. Both values are clamped
        // to at least 8.
        int y = Math.max(8, chatboxTop - 4 - rows * boxSize - (rows - 1) * gap);
        for (int i = 0; i < snapshot.size(); i++) {
            TimerEntry entry = snapshot.get(i);
            int col = i % perRow;
            int row = i / perRow;
            int bx = x + col * (boxSize + gap);
            int by = y + row * (boxSize + gap);
            drawTimerBox(g, entry, bx, by, boxSize);
        }
    }

    /**
     * Each box has its own try block, so a failure while drawing one box skips only that box and
     * the rest of the grid still draws.
     */
    private static void drawTimerBox(Class200 g, TimerEntry entry, int x, int y, int size) {
        try {
            g.method1085(x, y, size, size, 0x99464646, 1);
            Class325 icon = getItemSprite(g, entry);
            if (icon != null) {
                // Slightly smaller than the full box so the number has a clean area.
                icon.method1841(x + 3, y + 8, 36, 32);
            }
            // The text is drawn centred at x + size / 2, near the top of the box, over the icon
            // area that starts at y + 8.
            String value = format(entry.remainingMs());
            Class267 font = Class154.aClass267_1996;
            if (font != null) {
                int cx = x + size / 2;
                font.method1470(0xFFBFFF80, y + 13, value, true, cx, 0xFF000000);
            }
        } catch (Throwable ignored) {
        }
    }

        /**
         * Three caches keyed by id: rendered item icons, spell sprites (under both negative pseudo
         * ids and positive sprite ids), and generated fallback icons. Entries are never evicted.
         */
        private static final Map<Integer, Class325> RENDER_SPRITE_CACHE = new HashMap<Integer, Class325>();
    private static final Map<Integer, Class325> SPELL_SPRITE_CACHE = new HashMap<Integer, Class325>();
    private static final Map<Integer, Class325> FALLBACK_SPELL_ICON_CACHE = new HashMap<Integer, Class325>();
    /**
     * Created lazily by getTimerIconToolkit and then reused for every item icon.
     */
    private static Class200 timerIconToolkit;
    /**
     * Counts the one-time spellbook load in getSpellSprite; since it is never reset, the load is
     * attempted at most once per run, whichever spell triggered it.
     */
    private static int spellInterfaceSearches;

    /**
     * Spell ids try the spell path first; if that yields nothing they fall through to item lookup,
     * where a negative id is rejected by getItemSprite(Class200, int), so only named potions with
     * candidates can still find an icon.
     */
    private static Class325 getItemSprite(Class200 g, TimerEntry entry) {
        if (entry == null || g == null) {
            return null;
        }
        // Negative ids are spell icons, loaded from the sprite archive or the
        // spellbook interfaces rather than from item definitions.
        if (entry.iconItemId < 0) {
            Class325 spellSprite = getSpellSprite(g, entry);
            if (spellSprite != null) {
                return spellSprite;
            }
        }
        if (Class121_Sub16_Sub4.obj_type_list == null) {
            return null;
        }
        int[] candidates = getIconCandidates(entry);
        for (int i = 0; i < candidates.length; i++) {
            Class325 icon = getItemSprite(g, candidates[i]);
            if (icon != null) {
                return icon;
            }
        }
        return null;
    }

    /**
     * Resolves a spell icon: first the sprite archive by sprite id, then a
     * search of loaded interfaces for a component mentioning the spell, and
     * finally a generated fallback icon.
     */
    private static Class325 getSpellSprite(Class200 g, TimerEntry entry) {
        // Keyed by the negative pseudo id, which never collides with the positive sprite-id keys
        // that getCacheSprite stores in the same map.
        Integer key = Integer.valueOf(entry.iconItemId);
        Class325 cached = SPELL_SPRITE_CACHE.get(key);
        if (cached != null) {
            return cached;
        }

        // Lowercase text to look for in interface components; unknown ids use the lowercased timer
        // name.
        String wanted;
        if (entry.iconItemId == SPELL_ICON_ICE_BARRAGE) {
            wanted = "ice barrage";
        } else if (entry.iconItemId == SPELL_ICON_ICE_BLITZ) {
            wanted = "ice blitz";
        } else if (entry.iconItemId == SPELL_ICON_ICE_BURST) {
            wanted = "ice burst";
        } else if (entry.iconItemId == SPELL_ICON_VENGEANCE) {
            wanted = "vengeance";
        } else if (entry.iconItemId == SPELL_ICON_TELEBLOCK) {
            wanted = "teleblock";
        } else {
            wanted = entry.name == null ? "" : entry.name.toLowerCase(Locale.ENGLISH);
        }

        try {
            // Direct path: the pseudo id is mapped to a sprite id, and -1 from getSpellSpriteId
            // makes getCacheSprite return null at once.
            Class325 direct = getCacheSprite(g, getSpellSpriteId(entry.iconItemId));
            if (direct != null) {
                SPELL_SPRITE_CACHE.put(key, direct);
                return direct;
            }

            Class325 found = findLoadedInterfaceSprite(g, wanted);
            // If the first search fails, the listed interfaces are loaded one by one, each failure
            // ignored, and the search runs once more.
            if (found == null && spellInterfaceSearches < 1) {
                // Load likely spellbook interfaces once, then search again.
                spellInterfaceSearches++;
                int[] likelySpellbooks = new int[] { 192, 193, 430, 431, 548, 746, 749 };
                for (int i = 0; i < likelySpellbooks.length; i++) {
                    try {
                        Class121_Sub7.method2110(likelySpellbooks[i], -256197904);
                    } catch (Throwable ignoredLoad) {
                    }
                }
                found = findLoadedInterfaceSprite(g, wanted);
            }
            if (found != null) {
                SPELL_SPRITE_CACHE.put(key, found);
                return found;
            }
        } catch (Throwable ignored) {
        }
        // Reached when every lookup failed or threw; failed lookups are not cached, so the next
        // call tries them again before hitting the fallback cache.
        return getGeneratedFreezeSpellIcon(g, entry.iconItemId);
    }

    /**
     * Maps pseudo ids to sprite ids; anything else, including positive item ids, gives -1.
     */
    private static int getSpellSpriteId(int iconId) {
        if (iconId == SPELL_ICON_VENGEANCE) {
            return SPRITE_ID_VENGEANCE;
        }
        if (iconId == SPELL_ICON_TELEBLOCK) {
            return SPRITE_ID_TELEBLOCK;
        }
        if (iconId == SPELL_ICON_ICE_BARRAGE || iconId == SPELL_ICON_ICE_BLITZ || iconId == SPELL_ICON_ICE_BURST) {
            return SPRITE_ID_ICE_BARRAGE;
        }
        return -1;
    }

    /**
     * Returns null for negative ids, for a missing archive field or data, and on any throwable;
     * only a non-null sprite is cached.
     */
    private static Class325 getCacheSprite(Class200 g, int spriteId) {
        try {
            if (spriteId < 0) {
                return null;
            }
            Integer key = Integer.valueOf(spriteId);
            Class325 cached = SPELL_SPRITE_CACHE.get(key);
            if (cached != null) {
                return cached;
            }
            if (g == null || Class157.aClass219_2027 == null) {
                return null;
            }
            Class160 data = Class160.method853(Class157.aClass219_2027, spriteId, 0);
            if (data == null) {
                return null;
            }
            Class325 sprite = g.method1113(data, true);
            if (sprite != null) {
                SPELL_SPRITE_CACHE.put(key, sprite);
            }
            return sprite;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Last-resort spell icon when no sprite could be found: draws a small
     * snowflake-like sigil at the same size as the other icons.
     */
    private static Class325 getGeneratedFreezeSpellIcon(Class200 g, int key) {
        // Cached per key, so every distinct spell id gets its own copy of the same drawing.
        try {
            Integer boxed = Integer.valueOf(key);
            Class325 cached = FALLBACK_SPELL_ICON_CACHE.get(boxed);
            if (cached != null) {
                return cached;
            }
            int w = 36;
            int h = 32;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D gg = img.createGraphics();
            gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            gg.setColor(new Color(105, 210, 255, 230));
            gg.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            int cx = 18, cy = 16;
            gg.drawLine(cx, 4, cx, 28);
            gg.drawLine(6, cy, 30, cy);
            gg.drawLine(8, 7, 28, 25);
            gg.drawLine(28, 7, 8, 25);
            gg.setColor(new Color(230, 255, 255, 245));
            gg.fillOval(cx - 4, cy - 4, 8, 8);
            gg.dispose();
            // Reads back the ARGB pixels of the 36x32 image (1152 values) to pass to method1062.
            int[] pixels = new int[w * h];
            img.getRGB(0, 0, w, h, pixels, 0, w);
            Class325 sprite = g.method1062(pixels, 0, w, w, h);
            if (sprite != null) {
                FALLBACK_SPELL_ICON_CACHE.put(boxed, sprite);
            }
            return sprite;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Scans every group and component in array order and returns the first sprite found; a null
     * component array or a null or empty search string gives null.
     */
    private static Class325 findLoadedInterfaceSprite(Class200 g, String wanted) {
        if (Class201.aClass327ArrayArray2538 == null || wanted == null || wanted.length() == 0) {
            return null;
        }
        for (int group = 0; group < Class201.aClass327ArrayArray2538.length; group++) {
            RtInterface[] comps = Class201.aClass327ArrayArray2538[group];
            if (comps == null) {
                continue;
            }
            for (int i = 0; i < comps.length; i++) {
                RtInterface comp = comps[i];
                if (comp == null || !interfaceContainsText(comp, wanted)) {
                    continue;
                }
                Class325 sprite = spriteFromComponent(g, comp);
                if (sprite != null) {
                    return sprite;
                }
                // The matching component may have no sprite itself, so search a
                // small neighborhood of components for one.
                for (int off = -8; off <= 8; off++) {
                    int idx = i + off;
                    if (idx < 0 || idx >= comps.length || comps[idx] == null) {
                        continue;
                    }
                    sprite = spriteFromComponent(g, comps[idx]);
                    if (sprite != null) {
                        return sprite;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True if any of the four string fields or any element of the string array contains the search
     * text.
     */
    private static boolean interfaceContainsText(RtInterface comp, String wanted) {
        return containsText(comp.aString4106, wanted)
                || containsText(comp.aString4120, wanted)
                || containsText(comp.aString4198, wanted)
                || containsText(comp.aString4240, wanted)
                || arrayContainsText(comp.aStringArray4165, wanted);
    }

    /**
     * Only the value is lowercased, so wanted must already be lowercase; all callers pass
     * lowercase text.
     */
    private static boolean containsText(String value, String wanted) {
        return value != null && value.toLowerCase(Locale.ENGLISH).contains(wanted);
    }

    private static boolean arrayContainsText(String[] values, String wanted) {
        if (values == null) {
            return false;
        }
        for (int i = 0; i < values.length; i++) {
            if (containsText(values[i], wanted)) {
                return true;
            }
        }
        return false;
    }

    private static Class325 spriteFromComponent(Class200 g, RtInterface comp) {
        try {
            // Components with anInt4144 below zero are skipped, as is any component whose lookup
            // throws.
            if (comp == null || comp.anInt4144 < 0) {
                return null;
            }
            return comp.method1851(-41, g);
        } catch (Throwable ignored) {
            return null;
        }
    }


    /**
     * Item icon candidates: the timer's own item id first, then related item
     * ids to try when one is missing from the item archive.
     */
    private static int[] getIconCandidates(TimerEntry entry) {
        // The timer's own id is always tried first, so it may appear twice when it equals the
        // first listed id. Checks run in this order, so a name containing both "super combat" and
        // "magic" gets the super combat list.
        String name = entry.name == null ? "" : entry.name.toLowerCase(Locale.ENGLISH);

        if (name.contains("super combat")) {
            return new int[] { entry.iconItemId, 9739, 9741, 9743, 9745 };
        }
        if (name.contains("overload")) {
            return new int[] { entry.iconItemId, 15332, 15333, 15334, 15335, 15336 };
        }
        if (name.contains("antifire")) {
            return new int[] { entry.iconItemId, 2452, 2454, 2456, 2458 };
        }
        if (name.contains("super strength")) {
            return new int[] { entry.iconItemId, 2440, 157, 159, 161 };
        }
        if (name.contains("super attack")) {
            return new int[] { entry.iconItemId, 2436, 145, 147, 149 };
        }
        if (name.contains("super defence") || name.contains("super defense")) {
            return new int[] { entry.iconItemId, 2442, 163, 165, 167 };
        }
        if (name.contains("ranging")) {
            return new int[] { entry.iconItemId, 2444, 169, 171, 173 };
        }
        if (name.contains("magic")) {
            return new int[] { entry.iconItemId, 3040, 3042, 3044, 3046 };
        }
        if (name.contains("prayer")) {
            return new int[] { entry.iconItemId, 2434, 139, 141, 143 };
        }
        // Unknown names try only their own id, which gives nothing for a negative spell id.
        return new int[] { entry.iconItemId };
    }

    /**
     * Public access to the cached item icon renderer used by the timer overlay.
     */
    public static Class325 getOverlayItemSprite(Class200 g, int itemId) {
        // Shares RENDER_SPRITE_CACHE with the overlay, so an icon rendered here is reused by the
        // timer boxes and the reverse.
        return getItemSprite(g, itemId);
    }

    /**
     * Returns null for ids of zero or below, a null toolkit or an absent item list; blank or
     * failed renders are not cached and are retried on the next call.
     */
    private static Class325 getItemSprite(Class200 g, int itemId) {
        if (itemId <= 0 || g == null || Class121_Sub16_Sub4.obj_type_list == null) {
            return null;
        }
        Integer key = Integer.valueOf(itemId);
        Class325 cached = RENDER_SPRITE_CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        try {
            ItemDefinition def = Class121_Sub16_Sub4.obj_type_list.list(itemId, -23);
            if (def == null) {
                return null;
            }

            // Render the item icon with a hidden offscreen toolkit so nothing is
            // drawn into the live game buffer.
            Class200 iconToolkit = getTimerIconToolkit();
            if (iconToolkit == null) {
                return null;
            }
            int[] pixels = def.method1146(
                    1, false, iconToolkit,
                    (byte) 52, null, null, iconToolkit, 0, 1, 0);
            // Guards against caching an all-black or empty render.
            if (!hasVisiblePixels(pixels)) {
                return null;
            }
            // The 36 by 32 size must match the pixel count that hasVisiblePixels requires, 36 * 32
            // = 1152.
            Class325 sprite = g.method1062(pixels, 0, 36, 36, 32);
            if (sprite != null) {
                RENDER_SPRITE_CACHE.put(key, sprite);
            }
            return sprite;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * If creation throws, the field stays null and the next call tries again; once created it is
     * never replaced.
     */
    static Class200 getTimerIconToolkit() {
        try {
            if (timerIconToolkit != null) {
                return timerIconToolkit;
            }
            Canvas canvas = new Canvas();
            canvas.setSize(36, 32);
            timerIconToolkit = Class200.method1064(
                    0,
                    (byte) -48,
                    canvas,
                    0,
                    Class191.aClass219_2449,
                    ErrorUtilities.anInterface1_1652);
            return timerIconToolkit;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Alpha is ignored: a pixel counts as visible if any of its colour bits is set, and arrays
     * shorter than 1152 are rejected outright.
     */
    private static boolean hasVisiblePixels(int[] pixels) {
        if (pixels == null || pixels.length < 1152) {
            return false;
        }
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0x00FFFFFF) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds up to whole seconds, so 1 ms shows "1", 61000 ms shows "1:01", 59001 ms shows "1:00"
     * and 0 shows "0".
     */
    private static String format(long ms) {
        long seconds = (ms + 999L) / 1000L;
        long minutes = seconds / 60L;
        seconds = seconds % 60L;
        if (minutes > 0L) {
            return minutes + ":" + (seconds < 10L ? "0" : "") + seconds;
        }
        return Long.toString(seconds);
    }
}
