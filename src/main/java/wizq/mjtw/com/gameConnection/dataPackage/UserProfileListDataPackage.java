/*
 * Wraps a list of UserProfileDataPackage entries and exposes its size and indexed access rather
 * than the list itself.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

import java.util.ArrayList;

public class UserProfileListDataPackage extends GameProtocolDataPackage
{
	private ArrayList<UserProfileDataPackage> m_UserProfileList = null;
	
	public UserProfileListDataPackage(ArrayList<UserProfileDataPackage> userProfileList)
	{
		m_UserProfileList = userProfileList;
	}
	
	public int getNumberOfUserProfileDataPackages()
	{
		// Throws NullPointerException if the list passed to the constructor was null.
		return m_UserProfileList.size();
	}
	
	public UserProfileDataPackage getUserProfileDataPackage(int index)
	{
		// Valid indexes run from 0 to size minus one; any other index makes ArrayList throw
		// IndexOutOfBoundsException.
		return m_UserProfileList.get(index);
	}
}
