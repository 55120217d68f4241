/*
 * Carries the user ID, session ID and initialized flag returned for a connect request. All values
 * are fixed at construction and read through getters.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

public class ConnectDataPackage extends GameProtocolDataPackage
{
	//*************************************************************************************
	//Data Members
	private boolean m_IsInitialized = false;
	private int m_SessionID = 0;
	private int m_UserID = 0;
	
	//*************************************************************************************
	//Public Functions
	public ConnectDataPackage( int userID, int sessionID, boolean isInitialized )
	{
		// The constructor takes userID, sessionID, isInitialized, an order that differs from the
		// field declarations; callers must follow the parameter order.
		m_IsInitialized = isInitialized;
		m_UserID = userID;
		m_SessionID = sessionID;
	}

	public boolean isInitialized()
	{
		return m_IsInitialized;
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
