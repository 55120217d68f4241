package wizq.utils.gameConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import wizq.utils.tools.HelperFunctions;
import wizq.utils.tools.UtilsConstants;

/**
 * Reads consume the content in sequence. They must follow the order the sender appended fields,
 * and they only work after initializeByteStream().
 */
public class GameIncomingMessage extends GameMessage {

    private static final int	SHORT_LENGTH	= 2;
    private static final int	INT_LENGTH		= 4;

    // The byte array holding the content of the message.
    private byte[]				m_Content		= null;
    // A stream to read bytes from message m_Content.
    private ByteArrayInputStream	m_ContentStream	= null;

    /**
     * Constructs a new {@code GameIncomingMessage} instance with the specified parameters.
     * 
     * @param toAddress The address this message is going to.
     * @param fromAddress The address this message was sent from.
     * @param rawCommandBytes The raw commands to send to the specified to-address.
     * @param content The data the message caries.
     */
    public GameIncomingMessage(GameConnectionAddress toAddress, GameConnectionAddress fromAddress, short rawCommandBytes, byte[] content) {
        super(toAddress, fromAddress, rawCommandBytes);
        m_Content = content;
    }

    /**
     * Does nothing; the byte stream is released through {@code disposeByteStream()}.
     */
    public void dispose() {
    }

    /**
     * A function that opens the byte array input stream used to read the byte array this message
     * carries.
     */
    public void initializeByteStream() {
        // Must be called before any read. With non-null content and no stream, every read throws
        // NullPointerException. Calling this again restarts reading from the first byte.
        m_ContentStream = new ByteArrayInputStream(m_Content);
    }

    /**
     * A function that returns all the internal resources used by the byte array stream.
     */
    public void disposeByteStream() {
        try {
            // Requires initializeByteStream() to have been called first, because a null stream
            // throws here.
            m_ContentStream.close();
        } catch (IOException e) {
        	HelperFunctions.logException(e);
        }
        // Reads after this throw until the stream is initialized again.
        m_ContentStream = null;
    }

    /**
     * A function that reads one byte, then interprets it as the return code of the message on the
     * server. It should be called first before any other read operation from the content stream.
     * 
     * @return One byte from the payload bytes, which represent the return code.
     */
    public byte readReturnCode() {
        return readNextByte();
    }

    /**
     * A function that reads one int32, then interprets it as the return message sent by the server.
     * This read operation should only be called after readReturnCode().
     * 
     * @return One integer (4 bytes) from the payload bytes, which represents the next return
     *         message.
     */
    public int readReturnMessage() {
        return readNextInt();
    }

    /**
     * A function that reads one byte from the payload of the message and returns it as a boolean by
     * applying a simple if test, true if that byte is one (1) and false if otherwise.
     * 
     * @return One byte from the payload bytes, which represents the next boolean.
     */
    public boolean readNextBoolean() {
        // Only 1 gives true. Any other value, including -1 at the end of the stream, gives false.
        return readNextByte() == 1; // If it was not one it is zero.
    }

    /**
     * A function that reads two bytes from the payload of this message and interpret them as a
     * Short.
     * 
     * @return The next short (2 bytes) from the payload, 0 if there is no content.
     */
    public short readNextShort() {
        short result = 0;
        if (m_Content != null) {
            // read next two bytes from the payload
            byte[] b = new byte[SHORT_LENGTH];
            // The number of bytes read is ignored. Near the end, the missing bytes stay zero and
            // the value is built from a partial read.
            m_ContentStream.read(b, 0, SHORT_LENGTH);
            // interpret the 2 bytes as a Short
            result = HelperFunctions.byteArrayToShort(b);
        }
        return result;
    }

    /**
     * A function that reads one byte from the payload of the message and returns it as a byte.
     * 
     * @return The next byte from the payload, 0 if there is no content.
     */
    public byte readNextByte() {
        // ByteArrayInputStream.read() returns -1 at the end of the stream, which becomes (byte) -1
        // here, not 0.
        return (byte) (m_Content == null ? 0 : m_ContentStream.read());
    }

    /**
     * A function that reads four bytes from the payload of this message and interpret them as an
     * integer.
     * 
     * @return The next integer (4 bytes) from the payload, 0 if there is no content.
     */
    public int readNextInt() {
        int result = 0;
        if (m_Content != null) {
            // read next four bytes from the payload
            byte[] b = new byte[INT_LENGTH];
            // The number of bytes read is ignored. Past the end, the missing bytes stay zero.
            m_ContentStream.read(b, 0, INT_LENGTH);
            // interpret the 4 bytes as an int
            result = HelperFunctions.byteArrayToInt(b);
        }
        return result;
    }

    /**
     * A function that reads the next string in the payload of the incoming message. The string
     * returned must be prefixed with a 4-byte integer showing the length of it.
     * 
     * @return The String interpreted from the byte data in the payload after removing the needed
     *         number of bytes to match the string length indicated by the first 4 bytes.
     */
    public String readNextUTFString() {
        String result = "";
        if (m_Content == null) {
            result = "";
        } else {
            // The length prefix is consumed even when it yields an empty string. The length is
            // clamped to the bytes left: a prefix of 10 with 6 bytes remaining reads 6. A zero or
            // negative prefix reads nothing.
            int stringLength = Math.min(readNextInt(), m_ContentStream.available());
            if (stringLength <= 0) {
                result = "";
            } else {
                // read <stringLength> number of bytes out of the payload.
                byte[] b = new byte[stringLength];
                m_ContentStream.read(b, 0, stringLength);
                // And interpret them as sequencial 8-bit Unicode Transformation Format, each
                // character could be from one to 4 bytes long.
                try {
                    // If decoding fails, the exception is swallowed and the empty string is
                    // returned.
                    result = new String(b, "UTF8");
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return result;
    }

    /**
     * A function that reads the next string in the payload of the incoming message. The string
     * returned must be prefixed with a 4-byte integer showing the length of it. Each character is
     * one byte long under the 7 bit ASCII encoding.
     * 
     * @return The String interpreted from the byte data in the payload after removing the needed
     *         number of bytes to match the string length indicated by the first 4 bytes.
     */
    public String readNextASCIIString() {
        String result = "";
        if (m_Content != null) {
            // Get the length of the string from the next four bytes, limited to what remains.
            int stringLength = Math.min(readNextInt(), m_ContentStream.available());
            if (stringLength <= 0) {
                result = "";
            } else {
                // Read <stringLength> number of bytes out of the payload.
                byte[] b = new byte[stringLength];
                m_ContentStream.read(b, 0, stringLength);
                // Interpret them as a regular character stream, each character needs one byte of
                // memory. The encoding uses the first 7 bits only, therefore spaces and common
                // punctuation translate to bytes 0 through 126 (0x00 through 0x7E).
                try {
                    result = new String(b, "US-ASCII");
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return result;
    }

    /**
     * A function that extracts the addressing, the raw-commands and the extra data of a message and
     * makes them available to the calling method.
     * 
     * @param payload The received message bytes.
     * @return The incoming message as a GameIncomingMessage if it was successful in extracting the
     *         fields or null otherwise.
     */
    public static GameIncomingMessage createGameIncomingMessage(byte[] payload) {
        GameIncomingMessage message = null;
        // 34 = leading bytes(4) + toAddressLength(8+1+4+1) + fromAddressLength(8+1+4+1) + rawCommandBytesLength(2)
        if (payload != null && payload.length >= UtilsConstants.PROTOCOL_MINIMUM_MESSAGE_LENGTH) {
            // The four leading bytes are skipped without being read or checked.
            int index = 4;
            // Get the part of the buffer that has the target info and build the header object
            // using it.
            // Get the target server ID.
            byte[] subBuffer = new byte[UtilsConstants.PROTOCOL_SERVER_ADDRESS_LENGTH];
            byte[] toServiceID = new byte[UtilsConstants.PROTOCOL_SERVICE_ID_LENGTH];
            HelperFunctions.blockCopyByte(subBuffer, 0, payload, index, UtilsConstants.PROTOCOL_SERVER_ADDRESS_LENGTH);
            index += UtilsConstants.PROTOCOL_SERVER_ADDRESS_LENGTH;
            // Get the target recipient code.
            boolean recCode = payload[index] == 1 ? true : false;
            index += 1;
            // Get the target destination service ID.
            HelperFunctions.blockCopyByte(toServiceID, 0, payload, index, UtilsConstants.PROTOCOL_SERVICE_ID_LENGTH);
            index += UtilsConstants.PROTOCOL_SERVICE_ID_LENGTH;
            // Get the target ticket ID.
            byte toTicketID = payload[index];
            index += 1;
            GameConnectionAddress toAddress = new GameConnectionAddress(subBuffer, toServiceID, toTicketID, recCode);

            // Get the part of the buffer that has the source info and build the header object
            // using it.
            // Get the source source server ID.
            subBuffer = new byte[UtilsConstants.PROTOCOL_SERVER_ADDRESS_LENGTH];
            byte[] fromServiceID = new byte[UtilsConstants.PROTOCOL_SERVICE_ID_LENGTH];
            HelperFunctions.blockCopyByte(subBuffer, 0, payload, index, UtilsConstants.PROTOCOL_SERVER_ADDRESS_LENGTH);
            index += UtilsConstants.PROTOCOL_SERVER_ADDRESS_LENGTH;
            // Get the source recipient code.
            recCode = payload[index] == 1 ? true : false;
            index += 1;
            // Get the source source service ID.
            HelperFunctions.blockCopyByte(fromServiceID, 0, payload, index, UtilsConstants.PROTOCOL_SERVICE_ID_LENGTH);
            index += UtilsConstants.PROTOCOL_SERVICE_ID_LENGTH;
            // Get the source source ticket ID.
            byte fromTicketID = payload[index];
            index += 1;
            GameConnectionAddress fromAddress = new GameConnectionAddress(subBuffer, fromServiceID, fromTicketID, recCode);

            // Get the raw commands.
            short rawCommandBytes = HelperFunctions.byteArrayToShort(payload, index);
            index += UtilsConstants.PROTOCOL_COMMAND_BYTES_LENGTH;
            // Get the rest of the message body as content.
            int contentLength = payload.length - UtilsConstants.PROTOCOL_MINIMUM_MESSAGE_LENGTH;
            // A 34-byte payload yields an empty but non-null array. Reads then hit the end of the
            // stream instead of taking the null-content branch.
            byte[] messageContent = new byte[contentLength];
            if (contentLength > 0)
                HelperFunctions.blockCopyByte(messageContent, 0, payload, index, contentLength);
            message = new GameIncomingMessage(toAddress, fromAddress, rawCommandBytes, messageContent);
        }
        return message;

    }
}
