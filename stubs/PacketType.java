/*
 * Stand-in for the game client: the kinds of packet the client sends its server.
 */
public final class PacketType {
	/** A command typed for the server, as text. */
	public static final PacketType CLIENT_CHEAT = new PacketType();
}
