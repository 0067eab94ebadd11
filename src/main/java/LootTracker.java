/*
 * Tallies item drops per guessed source from two client hooks: drop chat messages and ground item
 * spawns. A chat message is parked as a pending exact amount keyed by its normalized name, and it
 * also corrects a matching loot row updated in the last five seconds. A spawn first ignores repeat
 * packets for the same tile, then takes the pending chat amount when the names match, and books
 * the result under the nearest NPC or player. All maps are guarded by the LootTracker.class lock,
 * and each change ends in notifyChanged, which runs listeners later on the Swing event thread.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

public final class LootTracker
{
    private LootTracker()
    {
    }

    /**
     * Read without the lock by both hooks; turning it off only stops new input and keeps the
     * recorded totals.
     */
    public static boolean enabled = true;

    /**
     * Keyed by source key such as npc:<name>, so every NPC or player sharing a name shares one
     * tally; insertion order fixes the order getSources returns.
     */
    private static final Map<String, LootSource> SOURCES = new LinkedHashMap<>();
    private static final List<Runnable> CHANGE_LISTENERS = new ArrayList<>();

    /**
     * Keyed by groundKey, one entry per item id and tile, holding the largest amount already
     * counted there so re-sent spawn packets add only the growth.
     */
    private static final Map<String, RecentGroundItem> RECENT_GROUND_ITEMS = new LinkedHashMap<>();
    /**
     * Keyed by normalizeName of the chat item name; a second message for the same item before it
     * is consumed overwrites the first amount.
     */
    private static final Map<String, PendingChatDrop> PENDING_CHAT_DROPS = new LinkedHashMap<>();

    /**
     * Uses find, not matches, so text before the phrase is allowed; for a cleaned line ending in
     * received a drop: 1,234 x Coins, group 1 is 1,234 and group 2 is Coins. Group 2 runs greedily
     * to the end of the line, so anything after the name becomes part of it.
     */
    private static final Pattern DROP_MESSAGE_PATTERN = Pattern.compile(
            "received a drop:\\s*([0-9,]+)\\s*x\\s*(.+)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Drops for one source more than this many milliseconds apart start a new kill in
     * onGroundItemSpawn.
     */
    private static final long SAME_DROP_BURST_MS = 3500L;
    /**
     * How long a tile entry suppresses repeat spawn packets before a spawn there is treated as new
     * loot.
     */
    private static final long RECENT_GROUND_ITEM_MS = 8000L;
    /**
     * Window in which a chat amount can still match a spawn or correct a recently updated loot
     * row.
     */
    private static final long CHAT_DROP_MATCH_MS = 5000L;

    public static synchronized void setEnabled(boolean value)
    {
        enabled = value;
        notifyChanged();
    }

    /**
     * Also empties the dedupe and pending maps, so a spawn packet re-sent right after clearing is
     * counted again in full.
     */
    public static synchronized void clear()
    {
        SOURCES.clear();
        RECENT_GROUND_ITEMS.clear();
        PENDING_CHAT_DROPS.clear();
        notifyChanged();
    }

    /**
     * Null is ignored; a listener registered twice is kept twice and runs once per registration.
     */
    public static void addChangeListener(Runnable listener)
    {
        if (listener == null)
        {
            return;
        }

        synchronized (LootTracker.class)
        {
            CHANGE_LISTENERS.add(listener);
        }
    }

    // -------------------------------------------------
    // Chat hook: exact drop names and amounts
    // -------------------------------------------------

    public static void onChatMessage(String message)
    {
        if (!enabled || message == null)
        {
            return;
        }

        // Tags are removed before matching so markup inside the line cannot split the phrase the
        // pattern looks for.
        String clean = stripTags(message);

        Matcher matcher = DROP_MESSAGE_PATTERN.matcher(clean);
        if (!matcher.find())
        {
            return;
        }

        // parseAmount gives -1 for unparseable or overflowing digits, which the check below
        // rejects.
        long amount = parseAmount(matcher.group(1));
        String name = matcher.group(2).trim();

        if (amount <= 0L || name.length() == 0)
        {
            return;
        }

        long now = System.currentTimeMillis();
        String key = normalizeName(name);
        boolean changed = false;

        synchronized (LootTracker.class)
        {
            // The pending entry is kept whether or not a row is corrected below; it leaves the map
            // only through trimming or when a spawn of the same name consumes it.
            PENDING_CHAT_DROPS.put(key, new PendingChatDrop(name, amount, now));
            trimPendingChatDrops(now);

            // If the item already arrived as a fallback loot row, correct the amount immediately.
            // Only the first matching entry of each source is corrected.
            for (LootSource source : SOURCES.values())
            {
                for (LootEntry entry : source.entries.values())
                {
                    // Only rows touched within CHAT_DROP_MATCH_MS qualify, and the break ends only
                    // the inner loop, so each source holding the item gets at most one correction.
                    if (normalizeName(entry.name).equals(key) && now - entry.lastUpdatedAt < CHAT_DROP_MATCH_MS)
                    {
                        // Swaps the spawn amount for the chat amount in the running total: a row
                        // at 100 whose last spawn added 5, corrected to 50, becomes 100 + (50 - 5)
                        // = 145.
                        entry.amount += amount - entry.lastAmount;
                        entry.lastAmount = amount;
                        entry.lastUpdatedAt = now;

                        // Raising the tile entries to the chat amount keeps a later re-sent spawn
                        // of that size from being counted again.
                        markRecentGroundAmount(entry.itemId, amount, now);

                        changed = true;
                        break;
                    }
                }
            }
        }

        // Listeners are notified only after the lock is released and only when a row actually
        // changed.
        if (changed)
        {
            notifyChanged();
        }
    }

    // -------------------------------------------------
    // Ground item spawn/update hook
    // -------------------------------------------------

    public static void onGroundItemSpawn(int itemId, int amount, int worldX, int worldY, int plane)
    {
        if (!enabled || itemId < 0 || amount <= 0)
        {
            return;
        }

        // When the local player is unknown, or reading it throws, the range filter is skipped and
        // the spawn is counted.
        try
        {
            if (Class58.selfPlayer != null)
            {
                int px = (Class58.selfPlayer.bound_extents_x >> 9) + Class92.region_x;
                int py = (Class58.selfPlayer.bound_extents_z >> 9) + FileOnDisk.region_z;
                int pp = Class58.selfPlayer.height_level;

                // With px 3200 and worldX 3240 the gap is 40, more than 32, so the spawn is
                // skipped; a different plane is skipped at any distance.
                if (plane != pp || Math.abs(px - worldX) > 32 || Math.abs(py - worldY) > 32)
                {
                    return;
                }
            }
        }
        catch (Throwable ignored)
        {
        }

        long now = System.currentTimeMillis();
        String groundKey = groundKey(itemId, worldX, worldY, plane);

        synchronized (LootTracker.class)
        {
            RecentGroundItem recent = RECENT_GROUND_ITEMS.get(groundKey);

            // An entry older than RECENT_GROUND_ITEM_MS falls to the else branch and is replaced,
            // even if trimming has not removed it yet.
            if (recent != null && now - recent.lastSeenAt < RECENT_GROUND_ITEM_MS)
            {
                // Client may re-send/update the same ground item. This prevents 5x 5x-style double counting.
                if (amount <= recent.amount)
                {
                    recent.lastSeenAt = now;
                    return;
                }

                // Only the growth is counted: a tile seen with 5 and re-sent with 8 books 3 and
                // now remembers 8.
                amount -= recent.amount;
                recent.amount += amount;
                recent.lastSeenAt = now;
            }
            else
            {
                RECENT_GROUND_ITEMS.put(groundKey, new RecentGroundItem(itemId, amount, now));
            }

            // Runs after the lookup, so it only bounds the map's size and never decides whether
            // this packet counts.
            trimRecentGroundItems(now);
        }

        // Fallback name when the definition lookup fails or has no name; such a name will not
        // match a chat message, so any chat amount is then left unused.
        String name = "Item " + itemId;

        try
        {
            ItemDefinition def = Class121_Sub16_Sub4.obj_type_list.list(itemId, -23);
            if (def != null && def.aString2643 != null)
            {
                name = def.aString2643;
            }
        }
        catch (Throwable ignored)
        {
        }

        long finalAmount = amount;
        // Matched by normalized name, not item id, so the chat text and the definition name must
        // agree once tags, case and outer spaces are removed.
        long chatAmount = consumePendingChatAmount(name, now);

        if (chatAmount > 0L)
        {
            // The chat amount replaces the packet amount or delta, and the tile entry is set to it
            // so re-sent packets up to that size are ignored.
            finalAmount = chatAmount;

            synchronized (LootTracker.class)
            {
                RecentGroundItem recent = RECENT_GROUND_ITEMS.get(groundKey);
                if (recent != null)
                {
                    recent.amount = finalAmount;
                }
            }
        }

        // Done outside the lock because it reads client entity lists; the result may be the shared
        // unknown source.
        SourceGuess source = guessSource(worldX, worldY, plane);

        synchronized (LootTracker.class)
        {
            LootSource lootSource = SOURCES.get(source.key);

            if (lootSource == null)
            {
                lootSource = new LootSource(source.key, source.displayName, source.type);
                SOURCES.put(source.key, lootSource);
            }

            // A new source starts with lastDropBurstAt 0, so its first drop always counts a kill;
            // later drops within 3500 ms of the previous one share that kill.
            if (now - lootSource.lastDropBurstAt > SAME_DROP_BURST_MS)
            {
                lootSource.killCount++;
            }

            lootSource.lastDropBurstAt = now;

            LootEntry entry = lootSource.entries.get(itemId);

            if (entry == null)
            {
                entry = new LootEntry(itemId, name);
                lootSource.entries.put(itemId, entry);
            }

            entry.amount += finalAmount;
            // lastAmount and lastUpdatedAt let a chat message arriving within CHAT_DROP_MATCH_MS
            // swap this amount for the exact one.
            entry.lastAmount = finalAmount;
            entry.lastUpdatedAt = now;
            entry.lastWorldX = worldX;
            entry.lastWorldY = worldY;
            entry.lastPlane = plane;
        }

        notifyChanged();
    }

    /**
     * Returns a read-only copy of the source list in first-seen order; the LootSource objects in
     * it are the same ones this class keeps changing under its lock.
     */
    public static synchronized List<LootSource> getSources()
    {
        return Collections.unmodifiableList(new ArrayList<>(SOURCES.values()));
    }

    public static synchronized int getTotalKillCount()
    {
        int total = 0;
        for (LootSource source : SOURCES.values())
        {
            total += source.killCount;
        }
        return total;
    }

    /**
     * Takes the lock itself, so callers need not hold it. Expired entries are trimmed first and a
     * found entry is removed before use, so one chat message serves at most one spawn; -1 means no
     * match.
     */
    private static long consumePendingChatAmount(String itemName, long now)
    {
        synchronized (LootTracker.class)
        {
            trimPendingChatDrops(now);

            PendingChatDrop pending = PENDING_CHAT_DROPS.remove(normalizeName(itemName));

            if (pending == null || now - pending.createdAt > CHAT_DROP_MATCH_MS)
            {
                return -1L;
            }

            return pending.amount;
        }
    }

    /**
     * Caller must hold the LootTracker.class lock. Matches by item id on any tile seen within
     * CHAT_DROP_MATCH_MS and also refreshes lastSeenAt, extending their suppression window.
     */
    private static void markRecentGroundAmount(int itemId, long amount, long now)
    {
        // If chat arrives after fallback ground-item rows were already added, make future duplicate
        // spawn packets with the same amount ignored for a few seconds.
        for (RecentGroundItem recent : RECENT_GROUND_ITEMS.values())
        {
            if (recent.itemId == itemId && now - recent.lastSeenAt < CHAT_DROP_MATCH_MS)
            {
                recent.amount = amount;
                recent.lastSeenAt = now;
            }
        }
    }

    /**
     * Caller must hold the lock. Keys are collected first and removed afterwards because removing
     * while iterating the entry set would throw ConcurrentModificationException.
     */
    private static void trimPendingChatDrops(long now)
    {
        List<String> expired = new ArrayList<>();

        for (Map.Entry<String, PendingChatDrop> entry : PENDING_CHAT_DROPS.entrySet())
        {
            if (now - entry.getValue().createdAt > CHAT_DROP_MATCH_MS)
            {
                expired.add(entry.getKey());
            }
        }

        for (String key : expired)
        {
            PENDING_CHAT_DROPS.remove(key);
        }
    }

    /**
     * Commas are dropped, so 1,234 parses as 1234; any failure, including a value beyond the long
     * range, yields -1.
     */
    private static long parseAmount(String raw)
    {
        try
        {
            return Long.parseLong(raw.replace(",", ""));
        }
        catch (Throwable ignored)
        {
            return -1L;
        }
    }

    /**
     * Removes every <...> run, so <b>Coins</b> becomes Coins; a lone < with no closing > is left
     * in place.
     */
    private static String stripTags(String input)
    {
        return input.replaceAll("<[^>]*>", "");
    }

    private static String normalizeName(String input)
    {
        // Locale.ENGLISH keeps lower-casing the same whatever the default locale, so keys built
        // from chat and from definitions compare equal.
        return stripTags(input).trim().toLowerCase(Locale.ENGLISH);
    }

    private static String groundKey(int itemId, int worldX, int worldY, int plane)
    {
        // The separators keep parts from running together: item 12 at x 34 and item 123 at x 4
        // give different keys.
        return itemId + ":" + worldX + ":" + worldY + ":" + plane;
    }

    private static void trimRecentGroundItems(long now)
    {
        List<String> expired = new ArrayList<>();

        for (Map.Entry<String, RecentGroundItem> entry : RECENT_GROUND_ITEMS.entrySet())
        {
            if (now - entry.getValue().lastSeenAt > RECENT_GROUND_ITEM_MS)
            {
                expired.add(entry.getKey());
            }
        }

        for (String key : expired)
        {
            RECENT_GROUND_ITEMS.remove(key);
        }
    }

    /**
     * Chooses the closer of the nearest NPC and nearest player; anything farther than 8, or no
     * candidate at all, falls back to one shared unknown source.
     */
    private static SourceGuess guessSource(int dropWorldX, int dropWorldY, int plane)
    {
        SourceGuess best = null;

        best = bestSource(best, nearestNpc(dropWorldX, dropWorldY, plane));
        best = bestSource(best, nearestPlayer(dropWorldX, dropWorldY, plane));

        if (best != null && best.distance <= 8)
        {
            return best;
        }

        return new SourceGuess("unknown", "Unknown source", "Unknown", 9999);
    }

    /**
     * Strict less-than keeps the earlier candidate on a tie, so an NPC beats a player at equal
     * distance and the first-listed entity wins among equals.
     */
    private static SourceGuess bestSource(SourceGuess current, SourceGuess candidate)
    {
        if (candidate == null)
        {
            return current;
        }

        if (current == null || candidate.distance < current.distance)
        {
            return candidate;
        }

        return current;
    }

    private static SourceGuess nearestNpc(int dropWorldX, int dropWorldY, int plane)
    {
        try
        {
            if (Class145.aClass205_1917 == null)
            {
                return null;
            }

            int count = Class145.aClass205_1917.method1122(0);
            Class121[] nodes = new Class121[count];

            Class145.aClass205_1917.method1124((byte) -88, nodes);

            SourceGuess best = null;

            for (int i = 0; i < nodes.length; i++)
            {
                if (!(nodes[i] instanceof Class121_Sub44))
                {
                    continue;
                }

                NPC npc = ((Class121_Sub44) nodes[i]).aClass334_Sub2_Sub6_Sub1_7585;

                if (npc == null || npc.height_level != plane)
                {
                    continue;
                }

                int x = npc.anIntArray9362[0] + Class92.region_x;
                int y = npc.anIntArray9356[0] + FileOnDisk.region_z;
                // Distance is the larger of the two axis gaps: offsets of 3 and 5 give 5, so the
                // limit of 8 in guessSource covers a square around the drop.
                int distance = Math.max(Math.abs(x - dropWorldX), Math.abs(y - dropWorldY));

                String name = "NPC";

                try
                {
                    if (npc.aClass78_9555 != null && npc.aClass78_9555.aString1045 != null)
                    {
                        name = npc.aClass78_9555.aString1045;
                    }
                }
                catch (Throwable ignored)
                {
                }

                // The key uses the name only, so all NPCs with one name share a tally.
                SourceGuess candidate = new SourceGuess("npc:" + name, name, "NPC", distance);
                best = bestSource(best, candidate);
            }

            return best;
        }
        catch (Throwable ignored)
        {
            // Any failure while reading client state yields no NPC guess, leaving the player guess
            // to decide.
            return null;
        }
    }

    private static SourceGuess nearestPlayer(int dropWorldX, int dropWorldY, int plane)
    {
        try
        {
            if (Class134_Sub2.localPlayerEntities == null)
            {
                return null;
            }

            SourceGuess best = null;

            for (int i = 0; i < Class134_Sub2.localPlayerEntities.length; i++)
            {
                PlayerEntity player = Class134_Sub2.localPlayerEntities[i];

                // The local player is never a candidate, and players on another plane are skipped.
                if (player == null || player == Class58.selfPlayer || player.height_level != plane)
                {
                    continue;
                }

                int x = player.anIntArray9362[0] + Class92.region_x;
                int y = player.anIntArray9356[0] + FileOnDisk.region_z;
                int distance = Math.max(Math.abs(x - dropWorldX), Math.abs(y - dropWorldY));

                String name = player.displayName != null ? player.displayName : "Player";

                SourceGuess candidate = new SourceGuess("player:" + name, name, "Player", distance);
                best = bestSource(best, candidate);
            }

            return best;
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Snapshots the listeners under the lock, then posts each one separately with invokeLater, so
     * listeners always run later on the Swing event thread and may see state from further changes.
     */
    private static void notifyChanged()
    {
        List<Runnable> copy;

        synchronized (LootTracker.class)
        {
            copy = new ArrayList<>(CHANGE_LISTENERS);
        }

        for (Runnable listener : copy)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.run();
                }
            });
        }
    }

    public static final class LootSource
    {
        public final String key;
        public final String displayName;
        public final String type;
        public int killCount;

        /**
         * Time of the latest drop booked to this source; zero until the first, which makes that
         * drop count a kill.
         */
        private long lastDropBurstAt;

        /**
         * Keyed by item id, so repeat drops of one item add into one entry.
         */
        private final Map<Integer, LootEntry> entries = new LinkedHashMap<>();

        LootSource(String key, String displayName, String type)
        {
            this.key = key;
            this.displayName = displayName;
            this.type = type;
        }

        public List<LootEntry> getEntries()
        {
            synchronized (LootTracker.class)
            {
                return Collections.unmodifiableList(new ArrayList<>(entries.values()));
            }
        }
    }

    public static final class LootEntry
    {
        public final int itemId;
        public final String name;
        /**
         * Running total across all drops; lastAmount is the amount booked by the latest spawn or
         * chat correction.
         */
        public long amount;
        public long lastAmount;

        /**
         * Compared with CHAT_DROP_MATCH_MS to decide whether a chat message may still correct this
         * row.
         */
        private long lastUpdatedAt;

        public int lastWorldX;
        public int lastWorldY;
        public int lastPlane;

        LootEntry(int itemId, String name)
        {
            this.itemId = itemId;
            this.name = name;
        }
    }

    private static final class SourceGuess
    {
        final String key;
        final String displayName;
        final String type;
        final int distance;

        SourceGuess(String key, String displayName, String type, int distance)
        {
            this.key = key;
            this.displayName = displayName;
            this.type = type;
            this.distance = distance;
        }
    }

    private static final class RecentGroundItem
    {
        final int itemId;
        /**
         * Largest amount already counted for this tile, or the chat amount once one has been
         * applied.
         */
        long amount;
        long lastSeenAt;

        RecentGroundItem(int itemId, long amount, long lastSeenAt)
        {
            this.itemId = itemId;
            this.amount = amount;
            this.lastSeenAt = lastSeenAt;
        }
    }

    private static final class PendingChatDrop
    {
        final String itemName;
        final long amount;
        final long createdAt;

        PendingChatDrop(String itemName, long amount, long createdAt)
        {
            this.itemName = itemName;
            this.amount = amount;
            this.createdAt = createdAt;
        }
    }
}
