/*
 * Carries one table ID, set once in the constructor and read back unchanged.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

public class TableEntryDataPackage extends GameProtocolDataPackage
{
	private int m_TableID = 0;

	public TableEntryDataPackage(int tableID)
	{
		m_TableID = tableID;
	}
	
	public int getTableID()
	{
		return m_TableID;
	}
}
