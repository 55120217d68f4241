/*
 * Event carrying an Android PendingIntent from a purchase request response.
 * createRequestPurchaseResponseEvent tags it with REQUEST_PURCHASE_RESPONSE_REQUEST_START_MARKET
 * and stores the intent.
 */
package wizq.mjtw.event;

import android.app.PendingIntent;

public class BillingEvent extends GameEvent
{
	
	private static final long serialVersionUID = 571879294286627074L;

	
	///////////////////////////////////////////
	/// Constructor(s)
	///////////////////////////////////////////
	public BillingEvent( Object sender, Enums.EventKey key )
	{
		super( sender, key );
	}
	
	///////////////////////////////////////////
	/// Member variables
	///////////////////////////////////////////
	private PendingIntent			m_PendingIntent;
	
	
	///////////////////////////////////////////
	/// Public get methods for member variables.
	///////////////////////////////////////////
	public PendingIntent getPendingIntent()
	{
		// Returns null if the event was built through the constructor rather than the factory,
		// since nothing else assigns this field.
		return m_PendingIntent;
	}
	
	
	///////////////////////////////////////////
	/// Static methods.
	///////////////////////////////////////////
	public static BillingEvent createRequestPurchaseResponseEvent( Object target, PendingIntent pendingIntent )
	{
		// The key is fixed here, so listeners can route on getKey alone and then read the intent.
		BillingEvent event = new BillingEvent( target, Enums.EventKey.REQUEST_PURCHASE_RESPONSE_REQUEST_START_MARKET );
		event.m_PendingIntent = pendingIntent;
		return event;
	}

}
