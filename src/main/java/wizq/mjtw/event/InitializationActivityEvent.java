/*
 * Event for account initialization. createInitializeAccountRequestEvent carries the chosen user
 * name and avatar ID under INITIALIZE_ACCOUNT_REQUEST. createCancelInitializeAccountRequestEvent
 * carries nothing under CANCEL_INITIALIZE_ACCOUNT.
 */
package wizq.mjtw.event;

public class InitializationActivityEvent extends GameEvent
{
	///////////////////////////////////////////
	/// Use serialVersionUID for interoperability.
	///////////////////////////////////////////
	private static final long serialVersionUID = -3781700968649580119L;
	
	///////////////////////////////////////////
	/// Constructor(s)
	///////////////////////////////////////////
	public InitializationActivityEvent( Object sender, Enums.EventKey key )
	{
		super( sender, key );
	}
	
	///////////////////////////////////////////
	/// Member variables
	///////////////////////////////////////////
	private String			m_UserName = "";
	/**
	 * Defaults to 0 as a short; the cancel event and the plain constructor leave it at 0 and the
	 * name empty.
	 */
	private short			m_AvatarID;	
	
	///////////////////////////////////////////
	/// Static methods
	///////////////////////////////////////////
	public static InitializationActivityEvent createInitializeAccountRequestEvent( Object target, String userName, short avatarID )
	{
		// The key is fixed, and the name and avatar are written straight into the private fields,
		// since there are no setters.
		InitializationActivityEvent event = new InitializationActivityEvent( target, Enums.EventKey.INITIALIZE_ACCOUNT_REQUEST );
		event.m_UserName = userName;
		event.m_AvatarID = avatarID;
		return event;
	}
	
	public static InitializationActivityEvent createCancelInitializeAccountRequestEvent( Object target )
	{
		// No data is attached; the key alone tells listeners that initialization was cancelled.
		InitializationActivityEvent event = new InitializationActivityEvent( target, Enums.EventKey.CANCEL_INITIALIZE_ACCOUNT );
		return event;
	}
	
	
	///////////////////////////////////////////
	/// Public get methods for member variables.
	///////////////////////////////////////////
	public String getUserName()
	{
		return m_UserName;
	}
	
	
	public short getAvatarID()
	{
		return m_AvatarID;
	}
}
