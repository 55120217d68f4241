/*
 * Collects one user's game statistics in two lookup tables: one record per game mode and one set
 * of per-mode counts per score-set ID. A caller creates it with the target user ID and then fills
 * it through the two add methods, which build the nested packages from raw ints. Readers then
 * fetch stats by game mode, or enumerate the score-set IDs and fetch each set by ID. The
 * constructor creates both tables, so the null guards in the other methods always pass for an
 * instance built here.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

import java.util.Enumeration;
import java.util.Hashtable;

import wizq.mjtw.datamodel.Enums;

public class GetUserGameStatDataPackage extends GameProtocolDataPackage
{
	private int m_TargetUserID;
	/**
	 * Holds one stats record per game mode; Hashtable.put replaces any earlier record, so adding
	 * the same mode twice keeps only the last one.
	 */
	private Hashtable<Enums.GameMode, GameStatDataPackage> m_GameModeStatMap = null;
	/**
	 * Keyed by the same set ID stored inside each ScoreSetDataPackage; a repeated ID replaces the
	 * earlier entry.
	 */
	private Hashtable<Integer, ScoreSetDataPackage> m_ScoreSetIDMap = null;
	
	public GetUserGameStatDataPackage(int targetUserID)
	{
		m_TargetUserID = targetUserID;
		
		// Initialize HashTable
		m_GameModeStatMap = new Hashtable<Enums.GameMode, GameStatDataPackage>();
		m_ScoreSetIDMap = new Hashtable<Integer, ScoreSetDataPackage>();
	}
	
	/**
	 * Hashtable rejects null keys, so a null gameMode makes put throw NullPointerException.
	 */
	public void addGameStatDataPackage(Enums.GameMode gameMode,
		int gamePlayedCount, int rank1Count, int rank2Count, int rank3Count, int rank4Count, int bankruptedCount, int leaveCount,
		int roundPlayedCount, int eatCount, int tileTakenAndLostCount, int averageEatPoint, int averageTileTakenAndLostPoint,
		int reachCount, int handOpenedCount)
	{
		if(m_GameModeStatMap != null)
		{
			GameStatDataPackage newPackage = new GameStatDataPackage(gameMode, gamePlayedCount, rank1Count, rank2Count, rank3Count,
				rank4Count, bankruptedCount, leaveCount, roundPlayedCount, eatCount, tileTakenAndLostCount, averageEatPoint,
				averageTileTakenAndLostPoint, reachCount, handOpenedCount);

			m_GameModeStatMap.put(gameMode, newPackage);
		}
	}
	
	public void addScoreSetDataPackage(int setID, int countInCasualMode, int countInCompetitiveMode, int countInTournamentMode)
	{
		if(m_ScoreSetIDMap != null)
		{
			ScoreSetDataPackage newPackage = new ScoreSetDataPackage(setID, countInCasualMode, countInCompetitiveMode, countInTournamentMode);
			
			m_ScoreSetIDMap.put(setID, newPackage);
		}
	}
	
	public int getTargetUserID()
	{
		return m_TargetUserID;
	}
	
	/**
	 * Returns null when no record was added for the mode, so callers must check before reading.
	 */
	public GameStatDataPackage getGameStatDataPackage(Enums.GameMode gameMode)
	{
		GameStatDataPackage resultPackage = null;
		
		if((m_GameModeStatMap != null) && (m_GameModeStatMap.containsKey(gameMode)))
		{
			resultPackage = m_GameModeStatMap.get(gameMode);
		}
		
		return resultPackage;
	}
	
	/**
	 * The IDs come out in hash-table order, not in the order they were added.
	 */
	public Enumeration<Integer> getScoreSetIDEnumeration()
	{
		Enumeration<Integer> scoreSetIDList = null;
		
		if(m_ScoreSetIDMap != null)
		{
			scoreSetIDList = m_ScoreSetIDMap.keys();
		}
		
		return scoreSetIDList;
	}
	
	/**
	 * The int is boxed to Integer for the lookup; returns null if the ID was never added.
	 */
	public ScoreSetDataPackage getScoreSetDataPackage(int setID)
	{
		ScoreSetDataPackage resultPackage = null;
		
		if((m_ScoreSetIDMap != null) && (m_ScoreSetIDMap.containsKey(setID)))
		{
			resultPackage = m_ScoreSetIDMap.get(setID);
		}
		
		return resultPackage;
	}
}
