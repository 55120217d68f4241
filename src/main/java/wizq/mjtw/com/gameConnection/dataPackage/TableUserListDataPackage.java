/*
 * Wraps a list of TableUserDataPackage entries, set in the constructor and handed back whole by
 * the getter.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

import java.util.ArrayList;

public class TableUserListDataPackage extends GameProtocolDataPackage
{
	private ArrayList<TableUserDataPackage> m_TableUserDataPackageList = null;
	
	public TableUserListDataPackage(ArrayList<TableUserDataPackage> tableUserDataPackageList)
	{
		// Stores the caller's list reference itself, so later changes to that list show through
		// the getter; a null list is stored as is.
		m_TableUserDataPackageList = tableUserDataPackageList;
	}
	
	public ArrayList<TableUserDataPackage> getTableUserDataPackageList()
	{
		return m_TableUserDataPackageList;
	}
}
