/*
 * Event that carries one incoming server message, with helpers that read its ticket byte and the
 * low four bits of its command bytes.
 */
package wizq.utils.gameConnection.event;

import wizq.utils.event.Event;
import wizq.utils.gameConnection.GameIncomingMessage;

public class GameConnectionEvent extends Event {

    private static final long serialVersionUID = 8802604468556039224L;
    private GameIncomingMessage m_Message = null;

    public GameConnectionEvent(Object target, GameConnectionEventKey eventKey, GameIncomingMessage message) {
        super(target, eventKey);

        m_Message = message;
    }

    @Override
    public void dispose() {
        // Releases the message, after which both helpers below return 0.
        m_Message.dispose();
        m_Message = null;
    }

    public byte getTicketID() {
        return (m_Message == null ? 0 : m_Message.getToTicketID());
    }

    public int getCommandBytesDirection() {
        // The mask keeps the low four bits: raw command bytes of 0x2A3 give 3.
        return (m_Message == null ? 0 : ((m_Message.getRawCommandBytes() & 0x0000F)));
    }

    public GameIncomingMessage getMessage() {
        return m_Message;
    }
}
