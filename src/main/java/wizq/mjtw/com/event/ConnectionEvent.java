/*
 * Event sent through the event hub for connection outcomes and incoming traffic. Each factory
 * fills only the fields its key uses and leaves the others at the constructor's defaults: UNKNOWN
 * return code, zero IDs, empty web text and no game message. CONNECTION_COMPLETED events carry a
 * return code, plus user and session IDs on success. GAME_MESSAGE_RECEIVED carries a
 * GameIncomingMessage, and WEB_MESSAGE_RECEIVED carries a return code and response text.
 */
package wizq.mjtw.com.event;

import wizq.mjtw.system.Enums.ReturnCode;
import wizq.utils.event.Event;
import wizq.utils.gameConnection.GameIncomingMessage;

public class ConnectionEvent extends Event
{
	/*************************************************************************************************************************************/
	private static final long serialVersionUID 			= 3492495532561119224L;
	/*************************************************************************************************************************************/


	/* data */
	/*************************************************************************************************************************************/
	private ReturnCode									m_ReturnCode;
	private int											m_UserID;
	private int											m_SessionID;
	private String										m_WebIncomingMessage;
	/**
	 * The event owns this message, and dispose disposes it.
	 */
	private GameIncomingMessage							m_GameIncomingMessage;
	/*************************************************************************************************************************************/

	public ConnectionEvent(Object sender, Enums.ConnectionEventKey key)
	{
		super(sender, key);
		m_ReturnCode 			= ReturnCode.UNKNOWN;
		m_UserID 				= 0;
		m_SessionID 			= 0;
		m_WebIncomingMessage 	= "";
		m_GameIncomingMessage 	= null;
	}

	@Override
	public void dispose()
	{
		// After dispose the web text reads as null, not the empty default.
		m_WebIncomingMessage = null;

		if (m_GameIncomingMessage != null)
		{
			m_GameIncomingMessage.dispose();
			m_GameIncomingMessage = null;
		}
	}

	/**
	 * Shared by the fail factories; only the return code is set, so the IDs stay 0.
	 */
	private static ConnectionEvent createFailResponse(Object sender, Enums.ConnectionEventKey key, ReturnCode returnCode)
	{
		ConnectionEvent retVal = new ConnectionEvent(sender, key);
		retVal.m_ReturnCode = returnCode;
		return retVal;
	}

	public static ConnectionEvent createGameConnectionCompletedFailResponse(Object sender, ReturnCode returnCode)
	{
		return createFailResponse(sender, Enums.ConnectionEventKey.CONNECTION_COMPLETED, returnCode);
	}

	/**
	 * Used for successful connects, where the IDs come from the parameters of the server that
	 * connected.
	 */
	public static ConnectionEvent createGameConnectionCompletedResponse(Object sender, ReturnCode returnCode, int uid, int sessionID)
	{
		ConnectionEvent retVal = new ConnectionEvent(sender, Enums.ConnectionEventKey.CONNECTION_COMPLETED);
		retVal.m_ReturnCode = returnCode;
		retVal.m_UserID = uid;
		retVal.m_SessionID = sessionID;
		return retVal;
	}

	/**
	 * The return code stays UNKNOWN, and the message reference is stored as given.
	 */
	public static ConnectionEvent createGameConnectionMessageReceivedResponse(Object sender, GameIncomingMessage incomingMessage)
	{
		ConnectionEvent retval = new ConnectionEvent(sender, Enums.ConnectionEventKey.GAME_MESSAGE_RECEIVED);
		retval.m_GameIncomingMessage = incomingMessage;
		return retval;
	}

	public static ConnectionEvent createWebConnectionMessageReceivedResponse(Object sender, ReturnCode returnCode, String incomingMessage)
	{
		ConnectionEvent retval = new ConnectionEvent(sender, Enums.ConnectionEventKey.WEB_MESSAGE_RECEIVED);
		retval.m_ReturnCode = returnCode;
		retval.m_WebIncomingMessage = incomingMessage;
		return retval;
	}

	public ReturnCode getReturnCode()
	{
		return m_ReturnCode;
	}

	public GameIncomingMessage getGameIncomingMessage()
	{
		return m_GameIncomingMessage;
	}

	public String getWebIncomingMessage()
	{
		return m_WebIncomingMessage;
	}

	public int getUserID()
	{
		return m_UserID;
	}

	public int getSessionID()
	{
		return m_SessionID;
	}
}
