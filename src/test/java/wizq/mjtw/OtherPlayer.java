package wizq.mjtw;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.game.GameServer;

/**
 * Another player of the stand-in game server, on a device of his own: he signs up with a name,
 * takes his daily bonus and, if a price index and a round count are given, asks to play now.
 * He stays online (and seated) until his socket is closed.
 */
final class OtherPlayer {

	private OtherPlayer() {
	}

	static Socket join(GameServer server, String name, int... priceIndexAndRounds) throws IOException {
		String reply = new String(new URL(server.baseUrl() + "account_management.php?cmd=get_user_and_server_list_with_device_id&device_id="
				+ name).openStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher ids = Pattern.compile("<user_id>(\\d+)</user_id>.*<session_id>(\\d+)</session_id>").matcher(reply);
		if (!ids.find()) {
			throw new IOException("no login: " + reply);
		}
		int id = Integer.parseInt(ids.group(1));
		Socket socket = new Socket("127.0.0.1", server.tcpPort());
		send(socket, id, 0x0011, "MJ_TW_MOBILE_2.11", id, Integer.parseInt(ids.group(2)));
		send(socket, id, 0x0161, name, (short) 1);
		send(socket, id, 0x02B1);
		int last = 0x02B1;
		if (priceIndexAndRounds.length == 2) {
			send(socket, id, last = 0x00C1, (short) 1, priceIndexAndRounds[0], priceIndexAndRounds[1]);
		}
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] frame;
		do { // up to the last request's answer
			frame = new byte[Integer.reverseBytes(in.readInt())];
			in.readFully(frame);
		} while (ByteBuffer.wrap(frame, 28, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() != last + 1);
		return socket;
	}

	/** One request frame: length, to-address, from-address, command, then the fields (strings with their byte count). */
	private static void send(Socket socket, int id, int command, Object... fields) throws IOException {
		ByteBuffer frame = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN).putInt(0).put(new byte[8]).put((byte) 1)
				.put("game".getBytes(StandardCharsets.US_ASCII)).put((byte) 0).put(new byte[9]).putInt(id).put((byte) 0).putShort((short) command);
		for (Object field : fields) {
			if (field instanceof String) {
				byte[] text = ((String) field).getBytes(StandardCharsets.UTF_8);
				frame.putInt(text.length).put(text);
			} else if (field instanceof Short) {
				frame.putShort((Short) field);
			} else {
				frame.putInt((Integer) field);
			}
		}
		frame.putInt(0, frame.position() - 4);
		socket.getOutputStream().write(frame.array(), 0, frame.position());
	}
}
