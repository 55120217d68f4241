/*
 * Base class for this game's events. Its constructor only accepts an Enums.EventKey, which is what
 * the getKey override casts the stored key back to. dispose does nothing here.
 */
package wizq.mjtw.event;

import wizq.utils.event.Event;

public class GameEvent extends Event
{
	///////////////////////////////////////////
	/// Use serialVersionUID for interoperability.
	///////////////////////////////////////////
	private static final long serialVersionUID = -1307516678524878310L;
	
	///////////////////////////////////////////
	/// Constructor(s)
	///////////////////////////////////////////
	public GameEvent( Object sender, Enums.EventKey key )
	{
		super( sender, key );
	}

	
	///////////////////////////////////////////
	/// Override method(s)
	///////////////////////////////////////////
	@Override
	public void dispose() 
	{
	}

	@Override
	public Enums.EventKey getKey()
	{
		// The cast works because the only constructor shown takes an Enums.EventKey.
		return (Enums.EventKey)m_Key;
	}
}
