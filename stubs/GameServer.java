/*
 * Stand-in for the game's server. It reads the events a person types on standard input, a line
 * each, and plays each on the Swing event thread through the client's hooks, as the server's
 * packets would; and it answers the commands the client sends it, looking drop tables up in
 * drops.txt beside the stand-in (npc id, npc name, item id, min, max, rarity a line).
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public final class GameServer {
	static final String USAGE = String.join("\n",
		"Lines the server stand-in reads:",
		"  chat <text>",
		"  move <x> <y> <plane>",
		"  npc <index> <x> <y> <plane> <name>",
		"  player <index> <x> <y> <plane> <name>",
		"  drop <itemId> <amount> <x> <y> <plane>",
		"  script <id> [<arg>|<arg>|...]",
		"  opponent <type> <index> <hp> <max> <name>",
		"  hit npc|player <index>",
		"  healthbar npc|player <index> <ratio> <scale>");

	private static final List<String[]> DROPS = new ArrayList<>();

	static {
		for (String line : ObjTypeList.readData("/drops.txt")) {
			DROPS.add(line.split(","));
		}
	}

	private GameServer() {
	}

	/** Reads standard input on a thread of its own until it ends. */
	static void start() {
		System.out.println(USAGE);
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					final String event = line;
					SwingUtilities.invokeAndWait(() -> handle(event));
				}
			} catch (Exception e) {
				System.out.println("Standard input ended: " + e);
			}
		}, "server events");
		reader.setDaemon(true);
		reader.start();
	}

	/** Plays one typed line, or says that it is malformed. */
	public static void handle(String line) {
		String[] words = line.trim().split(" +");
		try {
			switch (words[0]) {
				case "chat":
					RunClient.onChatMessage(rest(line, 1));
					break;
				case "move":
					move(number(words[1]), number(words[2]), number(words[3]));
					break;
				case "npc":
					NPC npc = findNpc(number(words[1]));
					if (npc == null) {
						npc = new NPC();
						npc.index = number(words[1]);
						Class145.aClass205_1917.add(new Class121_Sub44(npc));
					}
					npc.aClass78_9555 = new Class78(rest(line, 5));
					npc.setTile(number(words[2]), number(words[3]), number(words[4]));
					break;
				case "player":
					int index = number(words[1]);
					if (Class134_Sub2.localPlayerEntities[index] == null) {
						Class134_Sub2.localPlayerEntities[index] = new PlayerEntity();
						Class134_Sub2.localPlayerEntities[index].index = index;
					}
					Class134_Sub2.localPlayerEntities[index].displayName = rest(line, 5);
					Class134_Sub2.localPlayerEntities[index].setTile(number(words[2]), number(words[3]), number(words[4]));
					break;
				case "drop":
					LootTracker.onGroundItemSpawn(number(words[1]), number(words[2]), number(words[3]), number(words[4]), number(words[5]));
					break;
				case "script":
					String[] parts = line.trim().split(" +", 3);
					String[] texts = parts.length < 3 ? new String[0] : parts[2].split("\\|", -1);
					Object[] args = new Object[texts.length];
					for (int i = 0; i < texts.length; i++) {
						args[i] = texts[i].matches("-?[0-9]+") ? (Object) Integer.valueOf(texts[i]) : texts[i];
					}
					RunClient.onClientScript(number(parts[1]), args);
					break;
				case "opponent":
					OpponentInfo.setServerOpponent(number(words[1]), number(words[2]), rest(line, 5), number(words[3]), number(words[4]));
					break;
				case "hit":
				case "healthbar":
					Class334_Sub2_Sub6 entity = words[1].equals("npc") ? findNpc(number(words[2]))
						: words[1].equals("player") ? Class134_Sub2.localPlayerEntities[number(words[2])] : null;
					if (entity == null) {
						throw new IllegalArgumentException("there is no " + words[1] + " " + words[2]);
					}
					if (words[0].equals("healthbar")) {
						entity.health_ratio = number(words[3]);
						entity.health_scale = number(words[4]);
						if (entity instanceof NPC) {
							OpponentInfo.onNpcHealthBar((NPC) entity, entity.index);
						} else {
							OpponentInfo.onPlayerHealthBar((PlayerEntity) entity, entity.index);
						}
					} else if (entity instanceof NPC) {
						OpponentInfo.onNpcHit((NPC) entity, entity.index);
					} else {
						OpponentInfo.onPlayerHit((PlayerEntity) entity, entity.index);
					}
					break;
				default:
					throw new IllegalArgumentException("unknown event");
			}
		} catch (RuntimeException e) {
			System.out.println("Malformed line: " + line + " (" + e + ")\n" + USAGE);
		}
	}

	/** Answers a packet the client sent. */
	static void receive(PacketType type, byte[] payload) {
		if (type != PacketType.CLIENT_CHEAT) {
			return;
		}
		// Two flag bytes come before the command, and a 0 ends it.
		String command = new String(payload, 2, payload.length - 3, StandardCharsets.ISO_8859_1);
		System.out.println("Command sent to the server: " + command);
		if (command.startsWith("lootlookupnpc ")) {
			NPC npc = findNpc(number(rest(command, 1)));
			if (npc == null) {
				RunClient.onClientScript(LootLookup.SCRIPT_ERROR, new Object[] { "There is no NPC " + rest(command, 1) + "." });
			} else {
				lookUp(npc.aClass78_9555.aString1045);
			}
		} else if (command.startsWith("lootlookup ")) {
			lookUp(rest(command, 1));
		}
	}

	/** Sends the drop table of the NPC of that name through the loot lookup scripts. */
	private static void lookUp(String name) {
		List<String[]> table = new ArrayList<>();
		for (String[] drop : DROPS) {
			if (drop[1].equalsIgnoreCase(name)) {
				table.add(drop);
			}
		}
		if (table.isEmpty()) {
			RunClient.onClientScript(LootLookup.SCRIPT_ERROR, new Object[] { "Unknown NPC: " + name });
			return;
		}
		RunClient.onClientScript(LootLookup.SCRIPT_BEGIN, new Object[] { number(table.get(0)[0]), table.get(0)[1], table.size() });
		for (String[] drop : table) {
			RunClient.onClientScript(LootLookup.SCRIPT_ENTRY, new Object[] { number(drop[2]), number(drop[3]), number(drop[4]), number(drop[5]) });
		}
		RunClient.onClientScript(LootLookup.SCRIPT_END, new Object[0]);
	}

	/** Moves the local player, and the scene's corner with it. */
	private static void move(int x, int y, int plane) {
		List<Class334_Sub2_Sub6> all = entities();
		int[][] tiles = new int[all.size()][];
		for (int i = 0; i < tiles.length; i++) {
			Class334_Sub2_Sub6 e = all.get(i);
			tiles[i] = new int[] { e.anIntArray9362[0] + Class92.region_x, e.anIntArray9356[0] + FileOnDisk.region_z, e.height_level };
		}
		tiles[0] = new int[] { x, y, plane };
		Class92.region_x = x - 52;
		FileOnDisk.region_z = y - 52;
		Class122_Sub1.anInt7249 = plane;
		for (int i = 0; i < tiles.length; i++) {
			all.get(i).setTile(tiles[i][0], tiles[i][1], tiles[i][2]);
		}
	}

	/** The local player first, then the other players, then the NPCs. */
	static List<Class334_Sub2_Sub6> entities() {
		List<Class334_Sub2_Sub6> all = new ArrayList<>();
		all.add(Class58.selfPlayer);
		for (PlayerEntity player : Class134_Sub2.localPlayerEntities) {
			if (player != null) {
				all.add(player);
			}
		}
		for (Class121 node : Class145.aClass205_1917) {
			all.add(((Class121_Sub44) node).aClass334_Sub2_Sub6_Sub1_7585);
		}
		return all;
	}

	static NPC findNpc(int index) {
		for (Class121 node : Class145.aClass205_1917) {
			NPC npc = ((Class121_Sub44) node).aClass334_Sub2_Sub6_Sub1_7585;
			if (npc.index == index) {
				return npc;
			}
		}
		return null;
	}

	private static int number(String text) {
		return Integer.parseInt(text);
	}

	/** The text after the first count words. */
	private static String rest(String line, int count) {
		return line.trim().split(" +", count + 1)[count];
	}
}
