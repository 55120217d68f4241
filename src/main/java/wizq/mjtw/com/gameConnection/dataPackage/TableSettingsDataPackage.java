/*
 * Holds one table's settings as values passed to a constructor and read back through getters. Both
 * constructors end in the nine-argument one, and no method here changes a field after
 * construction. The short constructor serves callers that have no active player count, and it
 * stores zero for that count.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

import wizq.mjtw.datamodel.Enums.GameMode;
import wizq.mjtw.datamodel.Enums.TableState;
import wizq.mjtw.system.Constants;

public class TableSettingsDataPackage extends GameProtocolDataPackage
{
	/**
	 * Both constructors assign every field, so these initial values never outlive construction. A
	 * null game mode or table state passed in is stored as null, not as UNKNOWN.
	 */
	private int m_TableID = 0;
	private GameMode m_GameMode = GameMode.UNKNOWN;
	private int m_InitiatorID = 0;
	private int m_PriceIndex = 0;
	private int m_NumberOfRounds = Constants.DEFAULT_NUMBER_OF_ROUND;
	private int m_ActionTimeLimit = Constants.DEFAULT_ACTION_TIME_LIMIT;
	private int m_NumberOfActivePlayers = 0;
	private TableState m_TableState = TableState.UNKNOWN;
	private boolean m_IsNPCEnabled = false;
	
	public TableSettingsDataPackage(int tableID, GameMode gameMode, int initiatorID, int priceIndex, int numberOfRounds, int actionTimeLimit, int numberOfActivePlayers, TableState tableState, boolean isNPCEnabled)
	{
		m_TableID = tableID;
		m_GameMode = gameMode;
		m_InitiatorID = initiatorID;
		m_PriceIndex = priceIndex;
		m_NumberOfRounds = numberOfRounds;
		m_ActionTimeLimit = actionTimeLimit;
		m_NumberOfActivePlayers = numberOfActivePlayers;
		m_TableState = tableState;
		m_IsNPCEnabled = isNPCEnabled;
	}
	
	/**
	 * Delegates to the full constructor, passing 0 for the number of active players.
	 */
	public TableSettingsDataPackage(int tableID, GameMode gameMode, int initiatorID, int priceIndex, int numberOfRounds, int actionTimeLimit, TableState tableState, boolean isNPCEnabled)
	{
		this(tableID, gameMode, initiatorID, priceIndex, numberOfRounds, actionTimeLimit, 0, tableState, isNPCEnabled);
	}
	
	public boolean isNPCEnabled()
	{
		return m_IsNPCEnabled;
	}
	
	public int getInitiatorID()
	{
		return m_InitiatorID;
	}
	
	public int getPriceIndex()
	{
		return m_PriceIndex;
	}
	
	public int getNumberOfRounds()
	{
		return m_NumberOfRounds;
	}
	
	public int getActionTimeLimit()
	{
		return m_ActionTimeLimit;
	}
	
	public int getNumberOfActivePlayers()
	{
		return m_NumberOfActivePlayers;
	}
	
	public TableState getTableState()
	{
		return m_TableState;
	}
	
	public GameMode getGameMode()
	{
		return m_GameMode;
	}
	
	public int getTableID()
	{
		return m_TableID;
	}
}
