/*
 * Carries the result of one round: table and round IDs, the outcome, the winning tile, score-set
 * values, per-user results and two loss amounts. Every field is set once in the constructor, and
 * there are no setters. The three tables are kept as the references passed in, not as copies, so
 * later changes made through either side show up in both.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

import java.util.Hashtable;

import wizq.mjtw.datamodel.Enums;
import wizq.mjtw.datamodel.RoundResultUser;

public class RoundResultPushDataPackage extends GameProtocolDataPackage
{
	private int 					m_TableID;
	private int 					m_RoundID;
	private Enums.RoundResult		m_RoundResult;
	private Enums.TileID			m_WinTileID;
	/**
	 * Maps each set ID to the integer given for it by the caller; this class does no arithmetic on
	 * the values.
	 */
	private Hashtable<Enums.SetID, Integer>			m_ScoreSetsMap;
	/**
	 * Keyed by Integer, with one RoundResultUser per key, as supplied by the caller.
	 */
	private Hashtable<Integer, RoundResultUser>		m_RoundResultUserMap;
	/**
	 * Kept separate from m_ScoreSetsMap even though both have the same key and value types; the
	 * two are never merged here.
	 */
	private Hashtable<Enums.SetID, Integer>			m_DealerRelatedScoreSetsMap;
	/**
	 * This amount and m_DealerLossAmount are stored as given, and neither is derived from the
	 * score maps.
	 */
	private int						m_NormalLossAmount;
	private int						m_DealerLossAmount;
	
	public RoundResultPushDataPackage(int tableID, int roundID, Enums.RoundResult roundResult, Enums.TileID winTileID, 
		Hashtable<Enums.SetID, Integer> scoreSetsMap, Hashtable<Integer, RoundResultUser> roundResultUserMap, 
		Hashtable<Enums.SetID, Integer> dealerRelatedScoreSetsMap, int normalLossAmount, int dealerLossAmount)
	{
		m_TableID 				= tableID;
		m_RoundID				= roundID;
		m_RoundResult			= roundResult;
		m_WinTileID				= winTileID;
		m_ScoreSetsMap			= scoreSetsMap;
		m_RoundResultUserMap	= roundResultUserMap;
		m_DealerRelatedScoreSetsMap	= dealerRelatedScoreSetsMap;
		m_NormalLossAmount		= normalLossAmount;
		m_DealerLossAmount		= dealerLossAmount;
	}

	public Enums.TileID getWinTileID()
	{
		return m_WinTileID;
	}

	public int getNormalLossAmount()
	{
		return m_NormalLossAmount;
	}

	public Hashtable<Enums.SetID, Integer> getDealerRelatedScoreSetsMap()
	{
		return m_DealerRelatedScoreSetsMap;
	}

	public Hashtable<Enums.SetID, Integer> getScoreSetsMap()
	{
		return m_ScoreSetsMap;
	}

	public Hashtable<Integer, RoundResultUser> getRoundResultUserMap()
	{
		return m_RoundResultUserMap;
	}

	public int getDealerLossAmount()
	{
		return m_DealerLossAmount;
	}

	public int getTableID()
	{
		return m_TableID;
	}

	public int getRoundID()
	{
		return m_RoundID;
	}

	public Enums.RoundResult getRoundResult()
	{
		return m_RoundResult;
	}
}
