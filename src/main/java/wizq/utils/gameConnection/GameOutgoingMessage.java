package wizq.utils.gameConnection;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import wizq.utils.tools.HelperFunctions;
import wizq.utils.tools.UtilsConstants;

/**
 * Content fields are written in call order. The receiver must read them back in that same order
 * with the matching read methods.
 */
public class GameOutgoingMessage extends GameMessage {

	// A stream to write bytes of the payload.
    private ByteArrayOutputStream	m_ContentStream	= null;

    /**
     * Constructs a new {@code GameOutgoingMessage} instance with the specified parameters.
     * 
     * @param toAddress The address this message is going to.
     * @param fromAddress The address this message was sent from.
     * @param rawCommandBytes The raw commands to send to the specified to-address.
     */
    public GameOutgoingMessage(GameConnectionAddress toAddress, GameConnectionAddress fromAddress, short rawCommandBytes) {
        super(toAddress, fromAddress, rawCommandBytes);
        // The payload of this message is defined as a sequential set of byte array.
        m_ContentStream = new ByteArrayOutputStream();
    }

    /**
     * Delete the payload of the message by reseting the byte output stream.
     */
    public void clearContent() {
        // Only the content is cleared. The addresses and the raw command are kept.
        if (m_ContentStream != null)
            m_ContentStream.reset();
    }

    /**
     * A function that appends the specified string to the content of this message. This string
     * should be prefixed with a 4 byte length integer.
     * 
     * @param message The string to be appended.
     */
    public void appendASCIIString(String message) {
        byte[] b = null;
        byte[] c = null;
        // A null string writes nothing, not even a length prefix. The reader would then take the
        // next field's bytes as this string's length.
        if (message != null) {
            try {
                b = message.getBytes("US-ASCII");
                // The prefix counts encoded bytes, not characters.
                c = HelperFunctions.intToByteArray(b.length);
            } catch (UnsupportedEncodingException e) {
                // Fall back to writing an empty string.
                message = "";
                // The empty fallback writes a length of 0 and no bytes.
                b = message.getBytes();
                c = HelperFunctions.intToByteArray(message.length());
            }
            m_ContentStream.write(c, 0, c.length);
            m_ContentStream.write(b, 0, b.length);
        }
    }

    /**
     * A function that appends the specified string to the content of this message. This string
     * should be prefixed with a 4 byte length integer.
     * 
     * @param message The string to be appended.
     */
    public void appendUTF8String(String message) {
        byte[] byteMessage = null;
        byte[] b = null;
        if (message != null) {
            try {
                // The prefix counts UTF-8 bytes. For example, a 5-character string with one
                // accented letter is 6 bytes, so the prefix is 6.
                byteMessage = message.getBytes("UTF-8");
                b = HelperFunctions.intToByteArray(byteMessage.length);
            } catch (UnsupportedEncodingException e) {
                // Fall back to writing an empty string.
                message = "";
                byteMessage = message.getBytes();
                b = HelperFunctions.intToByteArray(message.length());
            }
            // The length prefix must precede the bytes, because readNextUTFString reads the length
            // first.
            m_ContentStream.write(b, 0, b.length);
            m_ContentStream.write(byteMessage, 0, byteMessage.length);
        }
    }

    /**
     * A function that append one integer to the content of the message.
     * 
     * @param message The integer to append.
     */
    public void appendInt(int message) {
        byte[] b = HelperFunctions.intToByteArray(message);
        m_ContentStream.write(b, 0, b.length);
    }

    /**
     * A function that append one boolean to the content of the message. This boolean is converted
     * to 1 if true and to zero if false.
     * 
     * @param message The boolean to append.
     */
    public void appendBoolean(boolean message) {
        byte b = (byte) (message ? 1 : 0);
        appendByte(b);
    }

    /**
     * Append one byte to the content of the message.
     * 
     * @param message The byte to append.
     */
    public void appendByte(byte message) {
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits.
        m_ContentStream.write(message);
    }

    /**
     * Append a number of bytes to the content of the message. This number of byte is modeled with
     * a 4 bytes integer indicating how many bytes to read, followed by that number of bytes.
     * 
     * @param message The array of bytes to append.
     */
    public void appendBytes(byte[] message) {
        // Null writes nothing. An empty array writes a length of 0 with no data.
        if (message != null) {
            byte[] b = HelperFunctions.intToByteArray(message.length);
            m_ContentStream.write(b, 0, b.length);
            m_ContentStream.write(message, 0, message.length);
        }
    }

    /**
     * A function that append one short (2 bytes) to the content of the message.
     * 
     * @param message The short to append.
     */
    public void appendShort(short message) {
        byte[] b = HelperFunctions.shortToByteArray(message);
        m_ContentStream.write(b, 0, b.length);
    }

    /**
     * A function that transforms an instance of this class into a byte array that will be directly
     * sent on.
     * 
     * @return A byte array containing the info carried by this class.
     */
    public byte[] toByteArray() {
        byte[] fullBuffer = null;
        // There header exists, otherwise this message is either not ready or is not valid.
        if (m_ToAddress != null && m_FromAddress != null) {
            byte[] toAddressBuffer = m_ToAddress.toByteArray();
            byte[] fromAddressBuffer = m_FromAddress.toByteArray();
            byte[] contentBuffer = m_ContentStream == null ? new byte[0] : m_ContentStream.toByteArray();
            int totalLength = 0;
            // The length of the Address parts of the buffer.
            int toAddressLength = toAddressBuffer.length;
            int fromAddressLength = fromAddressBuffer.length;
            // The 2 is the raw command short. For example, two 14-byte addresses with 6 content
            // bytes give 14+14+2+6 = 36.
            totalLength = toAddressLength + fromAddressLength + UtilsConstants.PROTOCOL_COMMAND_BYTES_LENGTH + contentBuffer.length;
            // Create a byte array that will carry the entire message.
            int startIndex = 0;
            fullBuffer = new byte[totalLength];

            // Copy the addresses and the raw command bytes.
            HelperFunctions.blockCopyByte(fullBuffer, startIndex, toAddressBuffer);
            startIndex += toAddressLength;
            HelperFunctions.blockCopyByte(fullBuffer, startIndex, fromAddressBuffer);
            startIndex += fromAddressLength;
            byte[] b = HelperFunctions.shortToByteArray(getRawCommandBytes());
            HelperFunctions.blockCopyByte(fullBuffer, startIndex, b);
            startIndex += UtilsConstants.PROTOCOL_COMMAND_BYTES_LENGTH;

            // Copy content.
            HelperFunctions.blockCopyByte(fullBuffer, startIndex, contentBuffer);
        }
        return fullBuffer;
    }

}
