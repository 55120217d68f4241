package wizq.utils.gameConnection;

import wizq.utils.tools.HelperFunctions;

/**
 * Wire form is server ID, recipient code byte, service ID, ticket byte, in that order.
 * createGameIncomingMessage reads the fields back in the same order.
 */
public class GameConnectionAddress
{
    // The bytes of the server ID.
    private byte[]	m_ServerID		= null;
    // The bytes of the service ID.
    private byte[]	m_ServiceID		= null;
    // There are two types of connection addresses, one to reach a session server by its
    // ticket ID, the other type is to reach a director server by its service ID.
    private boolean	m_RecipientCode	= false;
    // The ticket ID of the connection address.
    private byte	m_TicketID		= 0;

    /**
     * Constructs a new {@code GameConnectionAddress} instance with the specified parameters.
     * 
     * @param serverID The ID of the server where he service is hosted. This ID changes if the
     *        service is moved to a different server.
     * @param serviceID The service ID, the bytes that define a director server.
     * @param ticketID The ID of the ticket to use while connecting to a director server.
     * @param recipientCode True if this address is going to a session server and false if it is
     *        going to a director server.
     */
    public GameConnectionAddress(byte[] serverID, byte[] serviceID, byte ticketID, boolean recipientCode) {
        m_ServerID = serverID;
        m_ServiceID = serviceID;
        m_TicketID = ticketID;
        m_RecipientCode = recipientCode;
    }

    /**
     * Constructs a new {@code GameConnectionAddress} instance with the specified parameters.
     * 
     * @param serverID The ID of the server where he service is hosted. This ID changes if the
     *        service is moved to a different server.
     * @param serviceID The service ID, a String that defines a director server.
     * @param ticketID The ID of the ticket to use while connecting to a director server.
     * @param recipientCode True if this address is going to a session server and false if it is
     *        going to a director server.
     */
    public GameConnectionAddress(byte[] serverID, String serviceID, byte ticketID, boolean recipientCode) {
        // String.getBytes() uses the platform default charset, so the byte count can differ from
        // the character count.
        this(serverID, serviceID.getBytes(), ticketID, recipientCode);
    }

    /**
     * Constructs a new {@code GameConnectionAddress} instance with the specified parameters.
     * 
     * @param serverID The ID of the server where he service is hosted. This ID changes if the
     *        service is moved to a different server.
     * @param serviceID The service ID, a 32-bit integer that defines a director server.
     * @param ticketID The ID of the ticket to use while connecting to a director server.
     * @param recipientCode True if this address is going to a session server and false if it is
     *        going to a director server.
     */
    public GameConnectionAddress(byte[] serverID, int serviceID, byte ticketID, boolean recipientCode) {
        // The incoming parser reads 8-byte server IDs and 4-byte service IDs. Any other length
        // shifts every field after it.
        this(serverID, HelperFunctions.intToByteArray(serviceID), ticketID, recipientCode);
    }

    /**
     * A function that transforms an instance of this class into a byte array that will be directly
     * sent on.
     * 
     * @return A byte array containing the info carried by this class.
     */
    public byte[] toByteArray() {
        int totalLength = 0;
        // The length of the server address.
        int serverLength = m_ServerID.length;
        // The length of the service address.
        int serviceLength = m_ServiceID.length;
        // The two extra bytes are the recipient code and the ticket ID. For example, an 8-byte
        // server ID and a 4-byte service ID give 8+4+1+1 = 14 bytes, which is the per-address size
        // that createGameIncomingMessage assumes.
        totalLength = serverLength + serviceLength + 1 + 1;
        byte[] addressBuffer = new byte[totalLength];
        // Reset the start index to zero to consider the entire buffer free.
        int startIndex = 0;
        // Copy the serverID
        HelperFunctions.blockCopyByte(addressBuffer, startIndex, m_ServerID);
        startIndex += serverLength;
        // Copy the recipient code
        byte recipentCode = (byte) (m_RecipientCode ? 1 : 0);
        HelperFunctions.copyByte(addressBuffer, startIndex, recipentCode);
        ++startIndex;
        // Copy the ServiceID
        HelperFunctions.blockCopyByte(addressBuffer, startIndex, m_ServiceID);
        startIndex += serviceLength;
        // Copy the TicketID
        HelperFunctions.copyByte(addressBuffer, startIndex, m_TicketID);
        ++startIndex;
        return addressBuffer;
    }

    /**
     * A getter for the target server ID.
     * 
     * @return The target server ID.
     */
    public byte[] getServerID() {
        return m_ServerID;
    }

    /**
     * A getter for the target service ID.
     * 
     * @return The target service ID.
     */
    public byte[] getServiceID() {
        return m_ServiceID;
    }

    /**
     * A getter for the Recipient code. True if this address is going to a session server and false
     * if it is going to a director server.
     * 
     * @return The recipient code.
     */
    public boolean getRecipientCode() {
        return m_RecipientCode;
    }

    /**
     * A getter for the ticket ID. The ID of the ticket to use while connecting to a director
     * server.
     * 
     * @return The ticket ID.
     */
    public byte getTicketID() {
        return m_TicketID;
    }
}
