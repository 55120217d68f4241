/*
 * Immutable record of one user's game statistics for a single game mode: game, rank, bankruptcy,
 * leave, round, eat, tile-lost, reach and hand-opened counts plus two average points. Every value
 * is passed into the constructor and returned unchanged by its getter; nothing is derived or
 * validated.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

import wizq.mjtw.datamodel.Enums;

public class GameStatDataPackage extends GameProtocolDataPackage
{
	//*************************************************************************************
	//Data Members
	private Enums.GameMode m_GameMode = null;
	private int m_GamePlayedCount = 0;
	private int m_Rank1Count = 0;
	private int m_Rank2Count = 0;
	private int m_Rank3Count = 0;
	private int m_Rank4Count = 0;
	private int m_BankruptedCount = 0;
	private int m_LeaveCount = 0;
	private int m_RoundPlayedCount = 0;
	private int m_EatCount = 0;
	private int m_TileTakenAndLostCount = 0;
	/**
	 * Both averages are held as ints exactly as supplied; this class computes no average and no
	 * rounding.
	 */
	private int m_AverageEatPoint = 0;
	private int m_AverageTileTakenAndLostPoint = 0;
	private int m_ReachCount = 0 ;
	private int m_HandOpenedCount = 0;
	
	//*************************************************************************************
	//Public Functions
	public GameStatDataPackage( Enums.GameMode gameMode, int gamePlayedCount, int rank1Count, int rank2Count, int rank3Count, int rank4Count, int bankruptedCount, int leaveCount, int roundPlayedCount
								, int eatCount, int tileTakenAndLostCount, int averageEatPoint, int averageTileTakenAndLostPoint, int reachCount, int handOpenedCount )
	{
		// The fourteen int parameters are positional and share one type, so passing two of them in
		// swapped order still compiles but silently stores the wrong statistic. Callers must match
		// the declared parameter order exactly.
		m_GameMode = gameMode;
		m_GamePlayedCount = gamePlayedCount;
		m_Rank1Count = rank1Count;
		m_Rank2Count = rank2Count;
		m_Rank3Count = rank3Count;
		m_Rank4Count = rank4Count;
		m_BankruptedCount = bankruptedCount;
		m_LeaveCount = leaveCount;
		m_RoundPlayedCount = roundPlayedCount;
		m_EatCount = eatCount;
		m_TileTakenAndLostCount = tileTakenAndLostCount;
		
		m_AverageEatPoint = averageEatPoint;
		m_AverageTileTakenAndLostPoint = averageTileTakenAndLostPoint;
	
		m_ReachCount = reachCount;
		m_HandOpenedCount = handOpenedCount;
	}
	
	public Enums.GameMode getGameMode()
	{
		return m_GameMode;
	}

	public int getGamePlayedCount()
	{
		return m_GamePlayedCount;
	}
	
	public int getRank1Count()
	{
		return m_Rank1Count;
	}
	
	public int getRank2Count()
	{
		return m_Rank2Count;
	}
	
	public int getRank3Count()
	{
		return m_Rank3Count;
	}
	
	public int getRank4Count()
	{
		return m_Rank4Count;
	}
	
	public int getBankruptedCount()
	{	
		return m_BankruptedCount;
	}
	
	public int getLeaveCount()
	{
		return m_LeaveCount;
	}
	
	public int getRoundPlayedCount()
	{
		return m_RoundPlayedCount;
	}
	
	public int getEatCount()
	{
		return m_EatCount;
	}
	
	public int getTileTakenAndLostCount()
	{
		return m_TileTakenAndLostCount;	
	}
	
	public int getAverageEatPoint()
	{
		return m_AverageEatPoint;
	}
	
	public int getAverageTileTakenAndLostPoint()
	{
		return m_AverageTileTakenAndLostPoint;
	}
	
	public int getReachCount()
	{
		return m_ReachCount;	
	}
	
	public int getHandOpenedCount()
	{
		return m_HandOpenedCount;
	}
}
