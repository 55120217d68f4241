/*
 * Result event from connection-manager operations, with one static factory for each outcome:
 * connect success, connect failure, payment nonce generation and in-app purchase verification.
 * Each factory picks the event key and fills only the fields for its outcome, leaving the rest at
 * their defaults. A listener should therefore read only the getters that match getKey(). Success
 * and failure share CONNECTION_COMPLETED and are told apart by isConnected() or getErrorType().
 */
package wizq.mjtw.event;

import wizq.mjtw.com.event.Enums.ConnectionErrorType;

public class ConnectionManagerEvent extends GameEvent
{
	///////////////////////////////////////////
	/// Use serialVersionUID for interoperability.
	///////////////////////////////////////////
	private static final long serialVersionUID = 3028601929183150996L;
	
	///////////////////////////////////////////
	/// Constructor(s)
	///////////////////////////////////////////
	public ConnectionManagerEvent( Object sender, Enums.EventKey key )
	{
		super( sender, key );
	}
	
	///////////////////////////////////////////
	/// Member variables
	///////////////////////////////////////////
	private int 	m_UserID = 0;
	private int 	m_SessionID = 0;
	private String 	m_Message = "";
	private boolean m_IsConnected = false;
	/**
	 * Only the success factory sets this; a failure event leaves it false, so check isConnected
	 * first.
	 */
	private boolean m_IsInitialized = false;
	private ConnectionErrorType m_ConnectionErrorType = ConnectionErrorType.UNKNOWN;
	
	// for GenerateAndroidPaymentNonce //
	private boolean	m_GetNonceSucceeded = false;
	/**
	 * The -1 default remains on connect events. Both the nonce and the verification factories
	 * write this one field, so getNonce() is meaningful for either key.
	 */
	private long 	m_Nonce = -1;
	
	// for VerifyInappPurchaseAndroid //
	private boolean m_IsVerifyPurchaseSucceeded = false;
	private String m_NotificationID = "";

	
	///////////////////////////////////////////
	/// Public get methods for member variables.
	///////////////////////////////////////////
	
	public ConnectionErrorType getErrorType()
	{
		return m_ConnectionErrorType;
	}
	
	public boolean isInitialized()
	{
		return m_IsInitialized;
	}
	
	public boolean isConnected()
	{
		return m_IsConnected;
	}
	
	public int getUserID()
	{
		return m_UserID;
	}
	
	public int getSessionID()
	{
		return m_SessionID;
	}
	
	public String getMessage()
	{
		return m_Message;
	}
	
	
	public boolean isGetNonceSucceeded()
	{
		return m_GetNonceSucceeded;
	}
	
	public long getNonce()
	{
		return m_Nonce;
	}
	
	public boolean isVerifyPurchaseSucceeded()
	{
		return m_IsVerifyPurchaseSucceeded;
	}
	
	public String getNotificationID()
	{
		return m_NotificationID;
	}
	
	
	///////////////////////////////////////////
	/// Static methods.
	///////////////////////////////////////////
	public static ConnectionManagerEvent createConnectSucceedEvent( Object sender, int userID, int sessionID, String message, boolean isInitialized )
	{
		ConnectionManagerEvent event = new ConnectionManagerEvent( sender, Enums.EventKey.CONNECTION_COMPLETED );
		event.m_UserID = userID;
		event.m_SessionID = sessionID;
		event.m_Message = message;
		event.m_IsConnected = true;
		event.m_IsInitialized = isInitialized;
		// Setting NO_ERROR on success means a listener can branch on the error type alone without
		// also checking isConnected.
		event.m_ConnectionErrorType = ConnectionErrorType.NO_ERROR;
		return event;
	}
	
	public static ConnectionManagerEvent createConnectFailedEvent( Object sender, ConnectionErrorType errorType )
	{
		// Failure uses the same key as success but leaves user ID and session ID at 0 and the
		// message empty.
		ConnectionManagerEvent event = new ConnectionManagerEvent( sender, Enums.EventKey.CONNECTION_COMPLETED );
		event.m_IsConnected = false;
		event.m_ConnectionErrorType = errorType;
		return event;
	}
	
	public static ConnectionManagerEvent createGenerateAndroidPaymentNonceEvent( Object sender, boolean getNonceSucceeded, long nonce )
	{
		ConnectionManagerEvent event = new ConnectionManagerEvent( sender, Enums.EventKey.GENERATE_ANDROID_PAYMENT_NONCE_COMPLETED );
		// The success flag and the nonce are stored independently, so a failed request may still
		// carry whatever nonce the caller passed.
		event.m_GetNonceSucceeded = getNonceSucceeded;
		event.m_Nonce = nonce;
		
		return event;
	}
	
	public static ConnectionManagerEvent createVerifyInappPurchaseAndroidEvent( Object sender, boolean isVerifyPurchaseSucceeded, long nonce, String notificationID )
	{
		ConnectionManagerEvent event = new ConnectionManagerEvent( sender, Enums.EventKey.VERIFY_INAPP_PURCHASE_ANDROID_COMPLETED );
		event.m_IsVerifyPurchaseSucceeded = isVerifyPurchaseSucceeded;
		// Verification reuses the nonce field, letting a listener read back the nonce this
		// purchase check was made with.
		event.m_Nonce = nonce;
		event.m_NotificationID = notificationID;
		
		return event;
	}

}
