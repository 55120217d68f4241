/*
 * Describes a game table: ID, mode, initiator, price index, round count, action time limit, active
 * player count and state, all set once in a constructor and exposed through getters only. Both
 * constructors assign every field, so the field initializers never survive construction.
 */
package wizq.mjtw.datamodel;

import wizq.mjtw.datamodel.Enums.GameMode;
import wizq.mjtw.datamodel.Enums.TableState;

public class Table
{
	private int m_TableID = 0;
	private GameMode m_GameMode = GameMode.UNKNOWN;
	private int m_InitiatorID = 0;
	private int m_PriceIndex = 0;
	private int m_NumberOfRounds = 1;
	private int m_ActionTimeLimit = 8;
	private int m_NumberOfActivePlayers = 0;
	private TableState m_TableState = TableState.UNKNOWN;

	public Table(int tableID, GameMode gameMode, int initiatorID, int priceIndex, int numberOfRounds, int actionTimeLimit,
                 int numberOfActivePlayers, TableState tableState)
	{
		m_TableID = tableID;
		m_GameMode = gameMode;
		m_InitiatorID = initiatorID;
		m_PriceIndex = priceIndex;
		m_NumberOfRounds = numberOfRounds;
		m_ActionTimeLimit = actionTimeLimit;
		m_NumberOfActivePlayers = numberOfActivePlayers;
		m_TableState = tableState;
	}

	/**
	 * For callers that do not know the player count; it delegates with 0 active players.
	 */
	public Table(int tableID, GameMode gameMode, int initiatorID, int priceIndex, int numberOfRounds, int actionTimeLimit,
                 TableState tableState)
	{
		this(tableID, gameMode, initiatorID, priceIndex, numberOfRounds, actionTimeLimit, 0, tableState);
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
