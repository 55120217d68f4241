/*
 * Describes the state at the start of a round: table and round IDs, dealer count, round number,
 * wind, three dice values, seat-to-user assignments, gold and gold-change tables, flower tiles per
 * user, and the tiles to be closed. Every value is fixed by the constructor and read back through
 * plain getters. The tables and lists are kept as the references the caller passed in, not as
 * copies.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

import java.util.ArrayList;
import java.util.Hashtable;

import wizq.mjtw.datamodel.Enums;

public class StartRoundDataPackage extends GameProtocolDataPackage
{
	private int 					m_TableID;
	private int 					m_RoundID;
	private int						m_DealerCount;
	private int						m_CurrentRoundNumber;
	/**
	 * Wind and the three dice values are stored as shorts with no range check.
	 */
	private short					m_CurrentWind;
	private short					m_DiceResult1;
	private short					m_DiceResult2;
	private short					m_DiceResult3;
	/**
	 * Its values are Integers, the same type that keys the three per-user tables below.
	 */
	private Hashtable<Enums.SeatID, Integer>	m_SeatUserIDTable;
	/**
	 * Shares its key type with m_UserGoldDeltaTable; the two are stored separately, and no delta
	 * is applied here.
	 */
	private Hashtable<Integer, Integer> 		m_UserGoldTable;
	private Hashtable<Integer, Integer> 		m_UserGoldDeltaTable;
	/**
	 * Each key maps to its own list of flower tiles; an entry may be absent, since nothing here
	 * fills the table in.
	 */
	private Hashtable<Integer, ArrayList<Enums.TileID>> m_UserFlowerTable;
	
	// The following list is the list of tiles which should be closed.
	private ArrayList<Enums.TileID>				m_ClosedTileList;	
	
	/**
	 * The parameter order is dealerCount, currentRoundNumber, currentWind, which differs from the
	 * order of the assignments below. A short passed by mistake in the int slot would still
	 * compile, so match call sites against this signature.
	 */
	public StartRoundDataPackage(int tableID, int roundID, int dealerCount, int currentRoundNumber, short currentWind, 
			short diceResult1, short diceResult2,
			short diceResult3, Hashtable<Enums.SeatID, Integer> seatUserIDTable, Hashtable<Integer, Integer> userGoldTable,
			Hashtable<Integer, Integer> userGoldDeltaTable, Hashtable<Integer, ArrayList<Enums.TileID>> userFlowerTable,
			ArrayList<Enums.TileID> closedTileList)
	{
		m_TableID 				= tableID;
		m_RoundID				= roundID;
		m_DealerCount			= dealerCount;
		m_CurrentWind			= currentWind;
		m_CurrentRoundNumber	= currentRoundNumber;
		m_DiceResult1			= diceResult1;
		m_DiceResult2			= diceResult2;
		m_DiceResult3			= diceResult3;
		m_SeatUserIDTable		= seatUserIDTable;
		m_UserGoldTable			= userGoldTable;
		m_UserGoldDeltaTable	= userGoldDeltaTable;
		m_UserFlowerTable		= userFlowerTable;
		m_ClosedTileList		= closedTileList;
	}

	public short getCurrentWind()
	{
		return m_CurrentWind;
	}

	public ArrayList<Enums.TileID> getClosedTileList()
	{
		return m_ClosedTileList;
	}

	public Hashtable<Integer, ArrayList<Enums.TileID>> getUserFlowerTable()
	{
		return m_UserFlowerTable;
	}

	public Hashtable<Enums.SeatID, Integer> getSeatUserIDTable()
	{
		return m_SeatUserIDTable;
	}

	public Hashtable<Integer, Integer> getUserGoldDeltaTable()
	{
		return m_UserGoldDeltaTable;
	}

	public Hashtable<Integer, Integer> getUserGoldTable()
	{
		return m_UserGoldTable;
	}

	public int getTableID()
	{
		return m_TableID;
	}

	public int getRoundID()
	{
		return m_RoundID;
	}

	public int getDealerCount()
	{
		return m_DealerCount;
	}

	public int getCurrentRoundNumber()
	{
		return m_CurrentRoundNumber;
	}

	public short getDiceResult1()
	{
		return m_DiceResult1;
	}

	public short getDiceResult2()
	{
		return m_DiceResult2;
	}

	public short getDiceResult3()
	{
		return m_DiceResult3;
	}	
}
