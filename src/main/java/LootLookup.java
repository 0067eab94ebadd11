/*
 * Holds one process-wide drop-table lookup state: the NPC being shown, its drop entries, a status
 * text and a loading flag, all guarded by the class lock. A lookup is sent as a client cheat
 * command. The reply is then filled in by begin, any number of addEntry calls and finish, or ended
 * early by error. Every state change except addEntry snapshots the listener list and runs each
 * listener on the Swing event thread, so panels read the getters from there.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

public final class LootLookup
{
	public static boolean enabled = true;

	public static final class DropEntry
	{
		public final int itemId;
		public final int minAmount;
		public final int maxAmount;
		public final int rarity;

		DropEntry(int itemId, int minAmount, int maxAmount, int rarity)
		{
			this.itemId = itemId;
			this.minAmount = minAmount;
			this.maxAmount = maxAmount;
			this.rarity = rarity;
		}
	}

	public static final int SCRIPT_BEGIN = 615100;
	public static final int SCRIPT_ENTRY = 615101;
	public static final int SCRIPT_END = 615102;
	public static final int SCRIPT_ERROR = 615103;

	private static final List<DropEntry> ENTRIES = new ArrayList<DropEntry>();
	private static final List<Runnable> LISTENERS = new ArrayList<Runnable>();
	private static String npcName = "";
	private static int npcId = -1;
	private static String status = "Search for an NPC or right-click one in game.";
	private static boolean loading;

	private LootLookup()
	{
	}

	public static synchronized void setEnabled(boolean value)
	{
		enabled = value;
		notifyChanged();
	}

	public static synchronized void addChangeListener(Runnable listener)
	{
		if (listener != null)
		{
			LISTENERS.add(listener);
		}
	}

	/**
	 * Starts a new result set by dropping earlier entries and setting loading. Example: begin(42,
	 * null, 12) shows "NPC 42" with status "Loading 12 drops...". An expectedCount of 0 gives "No
	 * drops found." until finish replaces it.
	 */
	public static synchronized void begin(int id, String name, int expectedCount)
	{
		npcId = id;
		npcName = name != null ? name : ("NPC " + id);
		ENTRIES.clear();
		loading = true;
		status = expectedCount == 0 ? "No drops found." : "Loading " + expectedCount + " drops...";
		notifyChanged();
	}

	public static synchronized void addEntry(int itemId, int minAmount, int maxAmount, int rarity)
	{
		// Does not notify, so listeners see added entries only once finish runs. Example: amounts
		// (-3, 5) are stored as 0 to 5, and (4, 2) as 4 to 4.
		ENTRIES.add(new DropEntry(itemId, Math.max(0, minAmount), Math.max(minAmount, maxAmount), rarity));
	}

	public static synchronized void finish()
	{
		loading = false;
		// Status becomes the entry count, for example "7 possible drops", or the not-found text
		// when nothing was added.
		status = ENTRIES.isEmpty() ? "No drop table found." : ENTRIES.size() + " possible drops";
		notifyChanged();
	}

	public static synchronized void error(String message)
	{
		loading = false;
		// Clears the NPC so panels show no selection. A null or empty message falls back to the
		// not-found text.
		npcId = -1;
		npcName = "";
		ENTRIES.clear();
		status = message == null || message.length() == 0 ? "No drop table found." : message;
		notifyChanged();
	}

	public static synchronized List<DropEntry> getEntries()
	{
		// Returns a read-only copy, so callers can iterate without holding the lock while a later
		// lookup changes ENTRIES.
		return Collections.unmodifiableList(new ArrayList<DropEntry>(ENTRIES));
	}

	public static synchronized String getNpcName()
	{
		return npcName;
	}

	public static synchronized int getNpcId()
	{
		return npcId;
	}

	public static synchronized String getStatus()
	{
		return status;
	}

	public static synchronized boolean isLoading()
	{
		return loading;
	}

	public static void requestNpcIndex(int npcIndex)
	{
		// A disabled lookup or a negative index is ignored without any status change.
		if (!enabled || npcIndex < 0)
		{
			return;
		}

		sendClientCommand("lootlookupnpc " + npcIndex);
		RunClient.showRuneLitePlugin("Loot Lookup");
	}

	public static void requestNpcName(String name)
	{
		if (!enabled)
		{
			return;
		}

		// Whitespace is trimmed: "  Goblin " sends "lootlookup Goblin". A null or blank name
		// reports an error instead of sending.
		String clean = name == null ? "" : name.trim();

		if (clean.length() == 0)
		{
			error("Enter an NPC name.");
			return;
		}

		sendClientCommand("lootlookup " + clean);
		RunClient.showRuneLitePlugin("Loot Lookup");
	}

	private static void sendClientCommand(String command)
	{
		try
		{
			// Sends only when client_state is 10 and a command is given; otherwise it returns
			// silently and leaves the status unchanged.
			if (client.client_state != 10 || command == null)
			{
				return;
			}

			PacketUtils.beginPacket(1, PacketType.CLIENT_CHEAT);
			OutgoingPackets.packet.writeByte((byte) 159, 3 + command.length());
			OutgoingPackets.packet.writeByte((byte) 149, 0);
			OutgoingPackets.packet.writeByte((byte) 148, 0);
			OutgoingPackets.packet.writeString((byte) 79, command);
		}
		catch (Throwable t)
		{
			// Any failure while writing the packet goes through error, which also clears the
			// current NPC and entries.
			error("Unable to request loot lookup.");
		}
	}

	private static void notifyChanged()
	{
		final List<Runnable> copy;
		synchronized (LootLookup.class)
		{
			// Copies the listeners under the lock, so a listener added during dispatch cannot
			// disturb the loop. The calls themselves happen later on the event thread, outside the
			// lock.
			copy = new ArrayList<Runnable>(LISTENERS);
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for (Runnable listener : copy)
				{
					// A listener that throws is skipped so the remaining listeners still run.
					try
					{
						listener.run();
					}
					catch (Throwable ignored)
					{
					}
				}
			}
		});
	}

	/**
	 * Maps 0 to 4 onto names and every other value to OTHER.
	 */
	public static String rarityName(int rarity)
	{
		switch (rarity)
		{
			case 0:
				return "ALWAYS";
			case 1:
				return "COMMON";
			case 2:
				return "UNCOMMON";
			case 3:
				return "RARE";
			case 4:
				return "VERY RARE";
			default:
				return "OTHER";
		}
	}
}
