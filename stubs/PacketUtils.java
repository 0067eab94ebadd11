/*
 * Stand-in for the game client: starts a packet to the server.
 */
public final class PacketUtils {
	public static void beginPacket(int unused, PacketType type) {
		OutgoingPackets.packet = new OutgoingPackets(type);
	}
}
