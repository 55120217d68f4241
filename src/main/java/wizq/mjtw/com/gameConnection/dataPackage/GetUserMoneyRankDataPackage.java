/*
 * Holds one page of a money ranking: the page number and page count given at construction, plus
 * user entries kept in the order addUserMoneyRank is called. Readers walk the entries with
 * getNumberOfUsers and the index accessor.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

import java.util.ArrayList;

public class GetUserMoneyRankDataPackage extends GameProtocolDataPackage
{
	private int m_CurrentPage;
	private int m_TotalPage;
	private ArrayList<UserMoneyRankDataPackage> m_UserMoneyRankList;

	public GetUserMoneyRankDataPackage(int currentPage, int totalPage)
	{
		m_CurrentPage 			= currentPage;
		m_TotalPage				= totalPage;
		m_UserMoneyRankList		= new ArrayList<UserMoneyRankDataPackage>();
	}
	
	public void addUserMoneyRank(int userID, int rank, int money)
	{
		m_UserMoneyRankList.add(new UserMoneyRankDataPackage(userID, rank, money));
	}
	
	public int getCurrentPage()
	{
		return m_CurrentPage;
	}
	
	public int getTotalPage()
	{
		return m_TotalPage;
	}
	
	public int getNumberOfUsers()
	{
		return ((m_UserMoneyRankList == null) ? (0) : (m_UserMoneyRankList.size()));
	}
	
	/**
	 * Out-of-range indexes give null instead of throwing; for example, index 3 on a list of three
	 * entries returns null.
	 */
	public UserMoneyRankDataPackage getUserMoneyRankWithIndex(int index)
	{
		UserMoneyRankDataPackage result = null;
		
		if((m_UserMoneyRankList != null) && (index >= 0) && (index < m_UserMoneyRankList.size()))
		{
			result = m_UserMoneyRankList.get(index);
		}
		
		return result;
	}
}
