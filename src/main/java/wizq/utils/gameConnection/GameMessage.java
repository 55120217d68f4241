package wizq.utils.gameConnection;

/**
 * Shared header for both directions: a to-address, a from-address and a 2-byte raw command.
 */
class GameMessage
{

    // The recipient destination contained in the addressing parameters of this message.
    protected GameConnectionAddress	m_ToAddress			= null;
    // The sender of this message as indicated by its addressing parameters.
    protected GameConnectionAddress	m_FromAddress		= null;
    // The raw command bytes of this message.
    protected short					m_RawCommandBytes	= 0;

    /**
     * Constructs a new {@code GameMessage} instance with the specified parameters.
     * 
     * @param toAddress The address this message is going to.
     * @param fromAddress The address this message was sent from.
     * @param rawCommandBytes The raw commands to send to the specified to-address.
     */
    protected GameMessage(GameConnectionAddress toAddress, GameConnectionAddress fromAddress, short rawCommandBytes) {
        m_ToAddress = toAddress;
        m_FromAddress = fromAddress;
        m_RawCommandBytes = rawCommandBytes;
    }

    /**
     * A getter for the ticket ID of the destination address. The ID of the ticket to use while
     * connecting to the target.
     * 
     * @return The ticket ID.
     */
    public byte getToTicketID() {
        // A missing address gives 0, which cannot be told apart from a real ticket ID of 0.
        byte toTicketID = 0;
        if (m_ToAddress != null)
            toTicketID = m_ToAddress.getTicketID();
        return toTicketID;
    }

    /**
     * A getter for the recipient code of the destination address. True if the recipient is a
     * session server and false otherwise.
     * 
     * @return The recipient code.
     */
    public boolean getToRecipientCode() {
        // A missing address gives false, the same value as a director-server recipient.
        boolean toRecipientCode = false;
        if (m_ToAddress != null)
            toRecipientCode = m_ToAddress.getRecipientCode();
        return toRecipientCode;
    }

    /**
     * A getter for the ticket ID of the source address. The ID of the ticket to use while
     * connecting to the sender.
     * 
     * @return The ticket ID.
     */
    public byte getFromTicketID() {
        // A missing address gives 0, which cannot be told apart from a real ticket ID of 0.
        byte fromTicketID = 0;
        if (m_FromAddress != null)
            fromTicketID = m_FromAddress.getTicketID();
        return fromTicketID;
    }

    /**
     * A getter for the recipient code of the source address. True if the recipient is a session
     * server and false otherwise.
     * 
     * @return The recipient code.
     */
    public boolean getFromRecipientCode() {
        // A missing address gives false, the same value as a director-server recipient.
        boolean fromRecipientCode = false;
        if (m_FromAddress != null)
            fromRecipientCode = m_FromAddress.getRecipientCode();
        return fromRecipientCode;
    }

    /**
     * A getter for the raw command bytes carried by this message.
     * 
     * @return The raw command bytes.
     */
    public short getRawCommandBytes() {
        return m_RawCommandBytes;
    }
}
