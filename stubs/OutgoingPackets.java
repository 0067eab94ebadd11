/*
 * Stand-in for the game client: the packet being written. Its first byte counts the bytes that
 * follow; once they are all written, the packet goes to the server.
 */
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class OutgoingPackets {
	public static OutgoingPackets packet;

	private final PacketType type;
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();

	OutgoingPackets(PacketType type) {
		this.type = type;
	}

	public void writeByte(byte unused, int value) {
		data.write(value);
		sendWhenComplete();
	}

	/** Writes the text and a 0 after it. */
	public void writeString(byte unused, String value) {
		data.writeBytes(value.getBytes(StandardCharsets.ISO_8859_1));
		data.write(0);
		sendWhenComplete();
	}

	private void sendWhenComplete() {
		byte[] bytes = data.toByteArray();
		if (bytes.length == 1 + (bytes[0] & 0xff)) {
			GameServer.receive(type, Arrays.copyOfRange(bytes, 1, bytes.length));
		}
	}
}
