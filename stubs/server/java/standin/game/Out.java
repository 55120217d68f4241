// Part of the stand-in for the game server (the real one cannot be had): builds one message in the
// client's encodings (GameIncomingMessage) and frames it (SocketGameConnection).
package standin.game;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** An answer (_A: rc and returnMessage first) or a push (_P: data only); fields chain in wire order. */
public final class Out {
	/** From-address of every server message: serverID 0, recipient 1 (session server), "game", ticket 0. */
	private static final byte[] FROM = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 'g', 'a', 'm', 'e', 0 };

	final int m_Command;
	private final ByteArrayOutputStream m_Body = new ByteArrayOutputStream();

	private Out(int command, int type) {
		if ((command & 0xF) != type)
			throw new IllegalArgumentException("command " + Integer.toHexString(command) + " is not of type " + type);
		m_Command = command;
	}

	/** A successful answer: rc 0, returnMessage 0; the data follows. */
	public static Out answer(int command) {
		return answer(command, 0, 0);
	}

	/** An answer with a return code (0 = success, data follows only then) and a return message. */
	public static Out answer(int command, int rc, int returnMessage) {
		return new Out(command, 2).i8(rc).i32(returnMessage);
	}

	public static Out push(int command) {
		return new Out(command, 3);
	}

	public boolean isAnswer() {
		return (m_Command & 0xF) == 2;
	}

	public Out i8(int v) {
		m_Body.write(v);
		return this;
	}

	public Out bool(boolean v) {
		return i8(v ? 1 : 0);
	}

	public Out i16(int v) {
		return i8(v).i8(v >> 8);
	}

	public Out i32(int v) {
		return i16(v).i16(v >> 16);
	}

	/** appendUTF8String: i32 byte count + UTF-8 bytes. */
	public Out str(String v) {
		return bytes(v.getBytes(StandardCharsets.UTF_8));
	}

	/** appendASCIIString: i32 byte count + US-ASCII bytes. */
	public Out ascii(String v) {
		return bytes(v.getBytes(StandardCharsets.US_ASCII));
	}

	private Out bytes(byte[] b) {
		i32(b.length);
		m_Body.writeBytes(b);
		return this;
	}

	/** The whole frame: i32 L, to-address, from-address, u16 command, body. */
	byte[] frame(int userId, int ticket) {
		byte[] l_Body = m_Body.toByteArray();
		Out l_Frame = push(3).i32(30 + l_Body.length); // only its byte writer is used
		l_Frame.m_Body.writeBytes(new byte[9]);
		l_Frame.i32(userId).i8(ticket);
		l_Frame.m_Body.writeBytes(FROM);
		l_Frame.i16(m_Command).m_Body.writeBytes(l_Body);
		return l_Frame.m_Body.toByteArray();
	}
}
