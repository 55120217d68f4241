/*
 * Protocol event subtype that adds no fields of its own. Its factory tags it GAME_MESSAGE_RECEIVED
 * and keeps the given command bytes and data package. ResponseProtocolEvent uses the same key, so
 * listeners tell the two apart by class.
 */
package wizq.mjtw.event;

import wizq.mjtw.com.gameConnection.Enums.CommandBytes;
import wizq.mjtw.com.gameConnection.dataPackage.GameProtocolDataPackage;

public class PushProtocolEvent extends GameProtocolEvent
{
	///////////////////////////////////////////
	/// Use serialVersionUID for interoperability.
	///////////////////////////////////////////
	private static final long serialVersionUID = -8108672719143568204L;
	
	///////////////////////////////////////////
	/// Constructor(s)
	///////////////////////////////////////////
	public PushProtocolEvent( Object sender, Enums.EventKey key, CommandBytes commandBytes )
	{
		super( sender, key, commandBytes );
	}
	
	public PushProtocolEvent( Object sender, Enums.EventKey key, CommandBytes commandBytes, GameProtocolDataPackage dataPackage )
	{
		super( sender, key, commandBytes, dataPackage );
	}
	
	///////////////////////////////////////////
	/// Static methods
	///////////////////////////////////////////
	public static PushProtocolEvent createGameMessageReceivedEvent( Object sender, CommandBytes commandBytes, GameProtocolDataPackage dataPackage )
	{
		// The caller's package is passed on unchanged; unlike the three-argument constructor, no
		// empty package is created if it is null.
		PushProtocolEvent event =
				new PushProtocolEvent( sender, Enums.EventKey.GAME_MESSAGE_RECEIVED, commandBytes, dataPackage );
		
		return event;
	}
}
