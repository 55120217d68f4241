/*
 * Wraps a single user ID set at construction and returned by getUserID.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

public class UserIDDataPackage extends GameProtocolDataPackage
{
	private int m_ID = 0;
	
	public UserIDDataPackage(int id)
	{
		m_ID = id;
	}
	
	public int getUserID()
	{
		return m_ID;
	}
}
