/*
 * Event carrying an alert message and its level to listeners. There are no setters, so
 * createAlertMessageEvent is the way to get a filled event: it tags it with the ALERT key and
 * writes both fields. Built through the plain constructor, the message stays empty and the level
 * UNKNOWN.
 */
package wizq.mjtw.event;

import wizq.mjtw.system.Enums.AlertLevel;

public class AlertEvent extends GameEvent
{
	///////////////////////////////////////////
	/// Use serialVersionUID for interoperability.
	///////////////////////////////////////////
	private static final long serialVersionUID = 2358537942628131637L;
	
	///////////////////////////////////////////
	/// Constructor(s)
	///////////////////////////////////////////
	public AlertEvent( Object sender, Enums.EventKey key )
	{
		super( sender, key );
	}
	
	///////////////////////////////////////////
	/// Member variables
	///////////////////////////////////////////
	private String 					m_Message = "";
	private AlertLevel 			m_AlertLevel = AlertLevel.UNKNOWN;
	

	
	///////////////////////////////////////////
	/// Public get methods for member variables.
	///////////////////////////////////////////
	
	public String getMessage()
	{
		return m_Message;
	}
	
	public AlertLevel getAlertLevel()
	{
		return m_AlertLevel;
	}
	
	
	///////////////////////////////////////////
	/// Static methods.
	///////////////////////////////////////////
	public static AlertEvent createAlertMessageEvent( Object target, String message, AlertLevel alertLevel )
	{
		// The key is always ALERT here, whatever the caller intends; the target argument becomes
		// the event's sender.
		AlertEvent event = new AlertEvent( target, Enums.EventKey.ALERT );
		// The static factory writes the private fields directly, which the class allows, so the
		// values are fixed once the event is returned.
		event.m_Message = message;
		event.m_AlertLevel = alertLevel;
		
		return event;
	}
}
