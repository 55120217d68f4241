/*
 * Protocol event that adds a return code and an int return message to the command and data
 * package. Both factories use GAME_MESSAGE_RECEIVED and set the two extra fields. The overload
 * without a package gets an empty one from the base constructor.
 */
package wizq.mjtw.event;

import wizq.mjtw.com.gameConnection.Enums.CommandBytes;
import wizq.mjtw.com.gameConnection.dataPackage.GameProtocolDataPackage;
import wizq.mjtw.system.Enums.ReturnCode;

public class ResponseProtocolEvent extends GameProtocolEvent
{
	///////////////////////////////////////////
	/// Use serialVersionUID for interoperability.
	///////////////////////////////////////////
	private static final long serialVersionUID = -6023722454891925579L;
	
	///////////////////////////////////////////
	/// Constructor(s)
	///////////////////////////////////////////
	public ResponseProtocolEvent( Object sender, Enums.EventKey key, CommandBytes commandBytes )
	{
		super( sender, key, commandBytes );
	}
	
	public ResponseProtocolEvent( Object sender, Enums.EventKey key, CommandBytes commandBytes, GameProtocolDataPackage dataPackage )
	{
		super( sender, key, commandBytes, dataPackage );
	}

	///////////////////////////////////////////
	/// Member variables
	///////////////////////////////////////////
	private ReturnCode					m_ReturnCode = ReturnCode.UNKNOWN;
	private int							m_ReturnMessage = -1;
	
	
	///////////////////////////////////////////
	/// Public get methods for member variables.
	///////////////////////////////////////////
	
	public ReturnCode getReturnCode()
	{
		return m_ReturnCode;
	}
	
	public int getReturnMessage()
	{
		return m_ReturnMessage;
	}
	
	///////////////////////////////////////////
	/// Static methods
	///////////////////////////////////////////
	public static GameProtocolEvent createGameMessageReceivedEvent( Object sender, CommandBytes commandBytes, ReturnCode returnCode, int returnMessage )
	{
		// The three-argument constructor gives this event a fresh empty data package.
		ResponseProtocolEvent event = 
				new ResponseProtocolEvent( sender, Enums.EventKey.GAME_MESSAGE_RECEIVED, commandBytes );
		
		event.m_ReturnCode = returnCode;
		event.m_ReturnMessage = returnMessage;
		
		return event;
	}
	
	/**
	 * Returns the subtype directly, so its return code and message are readable without a cast.
	 */
	public static ResponseProtocolEvent createGameMessageReceivedEvent( Object sender, CommandBytes commandBytes, ReturnCode returnCode, int returnMessage, GameProtocolDataPackage dataPackage )
	{
		ResponseProtocolEvent event = 
				new ResponseProtocolEvent( sender, Enums.EventKey.GAME_MESSAGE_RECEIVED, commandBytes, dataPackage );
		
		event.m_ReturnCode = returnCode;
		event.m_ReturnMessage = returnMessage;
		
		return event;
	}
}
