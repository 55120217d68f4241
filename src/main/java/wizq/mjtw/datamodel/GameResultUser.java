/*
 * Carries one user's game-result values, all set once in the constructor and exposed only through
 * getters, so an instance cannot change after it is built.
 */
package wizq.mjtw.datamodel;

public class GameResultUser
{
	private int m_UserID = 0;
	private boolean m_HasLeft = false;
	private int m_StartingGold = 0;
	private int m_DeltaGold = 0;
	private int m_Rank = 0;
	private int m_BonusMoney = 0;
	/**
	 * Kept as a raw short code; this class does not decode it.
	 */
	private short m_GameResult = 0;
	
	
	public GameResultUser(int userID, boolean hasLeft, int startingGold, int deltaGold, int rank, int bonusMoney, short gameResult)
	{
		m_UserID = userID;
		m_HasLeft = hasLeft;
		m_StartingGold = startingGold;
		m_DeltaGold = deltaGold;
		m_Rank = rank;
		m_BonusMoney = bonusMoney;
		m_GameResult = gameResult;
	}
	
	public int getUserID()
	{
		return m_UserID;
	}
	
	public boolean hasLeft()
	{
		return m_HasLeft;
	}
	
	public int getStartingGold()
	{
		return m_StartingGold;
	}
	
	public int getDeltaGold()
	{
		return m_DeltaGold;
	}
	
	public int getRank()
	{
		return m_Rank;
	}
	
	public int getBonusMoney()
	{
		return m_BonusMoney;
	}

	public short getGameResult()
	{
		return m_GameResult;
	}
}
