/*
 * Event that pairs a protocol command identifier with its data package. The three-argument
 * constructor supplies a fresh empty GameProtocolDataPackage, while the four-argument one keeps
 * the caller's package as given. Both the push and response subclasses build on these two
 * constructors.
 */
package wizq.mjtw.event;

import wizq.mjtw.com.gameConnection.Enums.CommandBytes;
import wizq.mjtw.com.gameConnection.dataPackage.GameProtocolDataPackage;

public class GameProtocolEvent extends GameEvent
{
	///////////////////////////////////////////
	/// Use serialVersionUID for interoperability.
	///////////////////////////////////////////
	private static final long serialVersionUID = -6344120190884365183L;
	
	///////////////////////////////////////////
	/// Constructor(s)
	///////////////////////////////////////////
	public GameProtocolEvent( Object sender, Enums.EventKey key, CommandBytes commandBytes )
	{
		super( sender, key );
		m_CommandBytes = commandBytes;
		// Creating an empty package here means getGameProtocolDataPackage does not return null for
		// events built without one.
		m_GameProtocolDataPackage = new GameProtocolDataPackage();
	}
	
	public GameProtocolEvent( Object sender, Enums.EventKey key, CommandBytes commandBytes, GameProtocolDataPackage dataPackage )
	{
		super( sender, key );
		m_CommandBytes = commandBytes;
		// The caller's package is stored by reference, so a null argument gives a null package.
		m_GameProtocolDataPackage = dataPackage;
	}
	
	///////////////////////////////////////////
	/// Member variables
	///////////////////////////////////////////
	private CommandBytes 				m_CommandBytes = CommandBytes.UNKNOWN;
	/**
	 * Field initializers run before the rest of the constructor body, so the constructor's
	 * assignments replace these defaults.
	 */
	private GameProtocolDataPackage						m_GameProtocolDataPackage = null;
	
	public CommandBytes getCommandBytes()
	{
		return m_CommandBytes;
	}
	
	
	/**
	 * Declared final so subclasses cannot override it; it hands back the stored package object
	 * itself.
	 */
	public final GameProtocolDataPackage getGameProtocolDataPackage()
	{
		return m_GameProtocolDataPackage;
	}
}
