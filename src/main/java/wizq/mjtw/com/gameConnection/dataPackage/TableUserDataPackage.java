/*
 * Carries a user ID and a preparing flag, both set only in the constructor;
 * TableUserListDataPackage groups several of these.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

public class TableUserDataPackage extends GameProtocolDataPackage
{
	private int m_UserID = 0;
	private boolean m_IsPreparing = false;
	
	public TableUserDataPackage(int userID, boolean isPreparing)
	{
		m_UserID = userID;
		m_IsPreparing = isPreparing;
	}
	
	public int getUserID()
	{
		return m_UserID;
	}
	
	public boolean isPreparing()
	{
		return m_IsPreparing;
	}
}
