/*
 * Groups a user ID with that user's rank and money, all ints set once in the constructor and
 * returned unchanged.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

public class UserMoneyRankDataPackage extends GameProtocolDataPackage
{
	private int m_UserID;
	private int m_Rank;
	private int m_Money;
	
	public UserMoneyRankDataPackage(int userID, int rank, int money)
	{
		m_UserID = userID;
		m_Rank = rank;
		m_Money = money;
	}
	
	public int getUserID()
	{
		return m_UserID;
	}
	
	public int getRank()
	{
		return m_Rank;
	}
	
	public int getMoney()
	{
		return m_Money;
	}
}
