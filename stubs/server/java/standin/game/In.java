// Part of the stand-in for the game server (the real one cannot be had): reads a request body
// with the client's encodings (GameOutgoingMessage): little-endian, strings = i32 byte count + bytes.
package standin.game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** A request body, read front to back; reading past the end throws. */
public final class In {
	private final ByteBuffer m_Buf;

	public In(byte[] body) {
		m_Buf = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
	}

	public int i8() {
		return m_Buf.get();
	}

	public boolean bool() {
		return m_Buf.get() == 1;
	}

	public int i16() {
		return m_Buf.getShort();
	}

	public int i32() {
		return m_Buf.getInt();
	}

	/** appendUTF8String */
	public String str() {
		byte[] l_Bytes = new byte[m_Buf.getInt()];
		m_Buf.get(l_Bytes);
		return new String(l_Bytes, StandardCharsets.UTF_8);
	}

	/** appendASCIIString */
	public String ascii() {
		byte[] l_Bytes = new byte[m_Buf.getInt()];
		m_Buf.get(l_Bytes);
		return new String(l_Bytes, StandardCharsets.US_ASCII);
	}

	public int remaining() {
		return m_Buf.remaining();
	}
}
