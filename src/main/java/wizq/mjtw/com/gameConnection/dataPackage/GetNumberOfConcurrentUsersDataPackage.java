/*
 * Wraps the concurrent-user count returned for a concurrent-user request, fixed at construction.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

public class GetNumberOfConcurrentUsersDataPackage extends GameProtocolDataPackage
{
	//Data Members
	private int m_NumberOfConcurrentUsers = 0;
	
	//Public Functions
	public GetNumberOfConcurrentUsersDataPackage( int numberOfConcurrentUsers )
	{
		m_NumberOfConcurrentUsers = numberOfConcurrentUsers;
	}
	
	public int getNumberOfConcurrentUsers()
	{
		return m_NumberOfConcurrentUsers;
	}
	
}
