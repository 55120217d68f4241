/*
 * Holds three per-mode counts for one score set, fixed by the constructor and read back through
 * getters. GetUserGameStatDataPackage builds these in addScoreSetDataPackage and stores them under
 * the same set ID.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

public class ScoreSetDataPackage extends GameProtocolDataPackage
{
	private int m_SetID;
	private int m_CountInCasualMode;
	private int m_CountInCompetitiveMode;
	private int m_CountInTournamentMode;
	
	public ScoreSetDataPackage(int setID, int countInCasualMode, int countInCompetitiveMode, int countInTournamentMode)
	{
		m_SetID 				= setID;
		m_CountInCasualMode 	= countInCasualMode;
		m_CountInCompetitiveMode= countInCompetitiveMode;
		m_CountInTournamentMode = countInTournamentMode;
	}
	
	public int getSetID()
	{
		return m_SetID;
	}
	
	public int getCountInCasualMode()
	{
		return m_CountInCasualMode;
	}
	
	public int getCountInCompetitiveMode()
	{
		return m_CountInCompetitiveMode;
	}
	
	public int getCountInTournamentMode()
	{
		return m_CountInTournamentMode;
	}
}
