/*
 * Event type for table activity that adds nothing to GameEvent; its key alone tells listeners what
 * happened.
 */
package wizq.mjtw.event;

public class TableActivityEvent extends GameEvent
{
	///////////////////////////////////////////
	/// Use serialVersionUID for interoperability.
	///////////////////////////////////////////
	private static final long serialVersionUID = -8648078389829721654L;
	
	///////////////////////////////////////////
	/// Constructor(s)
	///////////////////////////////////////////
	public TableActivityEvent( Object target, Enums.EventKey key )
	{
		super( target, key );
	}
}
