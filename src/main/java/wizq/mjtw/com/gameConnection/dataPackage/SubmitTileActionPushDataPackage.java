/*
 * Describes one mahjong tile action: a header shared by every constructor, plus extra fields
 * chosen by which constructor is used. The header holds the table and round IDs, the current and
 * next move numbers, the tiles left, the acting seat and the action. Fields a constructor does not
 * set keep their defaults: UNKNOWN for enums, null for the flower list, and zero for the give-up
 * value and discard index. Readers should decide which fields matter from the action, and treat
 * UNKNOWN, null or zero as "not supplied".
 */
package wizq.mjtw.com.gameConnection.dataPackage;

import java.util.ArrayList;

import wizq.mjtw.datamodel.Enums;

public class SubmitTileActionPushDataPackage extends GameProtocolDataPackage
{
	private int 						m_TableID;
	private int 						m_RoundID;
	/**
	 * Both move numbers are shorts copied as given, and nothing here checks that the next number
	 * follows the current one.
	 */
	private short 						m_CurrentMoveNumber;
	private short						m_NextMoveNumber;
	/**
	 * Stored as an int although the move numbers are shorts.
	 */
	private int							m_NumberOfTilesLeft;
	
	// The following is the seat making the current move
	private Enums.SeatID 				m_ActingSeatID = Enums.SeatID.UNKNOWN;
	/**
	 * Starts as UNKNOWN, but every constructor overwrites it, together with the acting seat.
	 */
	private Enums.MahjongAction 		m_MahjongAction = Enums.MahjongAction.UNKNOWN;
	
	// When the acting seat is drawing, here holds the newly drawn tile.
	private Enums.TileID				m_NewTileID = Enums.TileID.UNKNOWN;
	
	// If the acting seat has flower tiles, here is the list of flower tiles.
	private ArrayList<Enums.TileID>		m_FlowerTileList = null;
	
	/**
	 * Set only by the two constructors that also take newTileID, so it stays UNKNOWN in every
	 * other case.
	 */
	private Enums.TileGroupFormationType m_LastKongFormation = Enums.TileGroupFormationType.UNKNOWN;
	
	// The following holds the actions given up by players reacting to a tile.
	private short						m_GiveUpActions;
	
	// The following is the tile for eat, pong, kong, winning, etc.
	private Enums.TileID				m_TargetTileID = Enums.TileID.UNKNOWN;
	
	// The following is the user seat ID contributed the drawn tile.
	private Enums.SeatID				m_ContributingSeatID = Enums.SeatID.UNKNOWN;
	
	// The following is the formation when Kong is made.
	private Enums.TileGroupFormationType	m_KongFormation = Enums.TileGroupFormationType.UNKNOWN;
	
	// The following tiles are other associated tiles to the target tile.
	private Enums.TileID				m_RelatedTileID1 = Enums.TileID.UNKNOWN;
	/**
	 * Set by the full constructor and by both constructors that take a target tile with related
	 * tiles.
	 */
	private Enums.TileID				m_RelatedTileID2 = Enums.TileID.UNKNOWN;
	/**
	 * Only the full constructor and the kong-shaped constructor set this; the constructor with two
	 * related tiles leaves it UNKNOWN.
	 */
	private Enums.TileID				m_RelatedTileID3 = Enums.TileID.UNKNOWN;
	
	// The following tile is a discarded tile.
	private Enums.TileID				m_DiscardTileID = Enums.TileID.UNKNOWN;
	
	// The following index is the discard tile index in discarding tile zone.
	private int							m_DiscardTileIndex;
	
	/**
	 * Sets only the header, so every other field keeps its default.
	 */
	public SubmitTileActionPushDataPackage(int tableID, int roundID, short currentMoveNumber, short nextMoveNumber, int numberOfTilesLeft,
		Enums.SeatID actingSeatID, Enums.MahjongAction mahjongAction)
	{
		m_TableID 				= tableID;
		m_RoundID				= roundID;
		m_CurrentMoveNumber		= currentMoveNumber;
		m_NextMoveNumber		= nextMoveNumber;
		m_NumberOfTilesLeft	= numberOfTilesLeft;
		m_ActingSeatID			= actingSeatID;
		m_MahjongAction			= mahjongAction;
	}
	
	/**
	 * Adds the flower list but leaves the new tile UNKNOWN, which tells it apart from the draw
	 * constructor that carries both.
	 */
	public SubmitTileActionPushDataPackage(int tableID, int roundID, short currentMoveNumber, short nextMoveNumber, int numberOfTilesLeft,
			Enums.SeatID actingSeatID, Enums.MahjongAction mahjongAction, ArrayList<Enums.TileID> flowerTileList)
	{
		m_TableID 				= tableID;
		m_RoundID				= roundID;
		m_CurrentMoveNumber		= currentMoveNumber;
		m_NextMoveNumber		= nextMoveNumber;
		m_NumberOfTilesLeft	= numberOfTilesLeft;
		m_ActingSeatID			= actingSeatID;
		m_MahjongAction			= mahjongAction;
		m_FlowerTileList		= flowerTileList;
	}
	
	/**
	 * Sets the discard tile and its index. A zero index is also the default, so check that the
	 * discard tile is not UNKNOWN before trusting the index.
	 */
	public SubmitTileActionPushDataPackage(int tableID, int roundID, short currentMoveNumber, short nextMoveNumber, int numberOfTilesLeft,
		Enums.SeatID actingSeatID, Enums.MahjongAction mahjongAction, Enums.TileID discardTileID, int discardTileIndex)
	{
		m_TableID 				= tableID;
		m_RoundID				= roundID;
		m_CurrentMoveNumber		= currentMoveNumber;
		m_NextMoveNumber		= nextMoveNumber;
		m_NumberOfTilesLeft	= numberOfTilesLeft;
		m_ActingSeatID			= actingSeatID;
		m_MahjongAction			= mahjongAction;
		m_DiscardTileID			= discardTileID;
		m_DiscardTileIndex		= discardTileIndex;
	}
	
	/**
	 * The draw form: the new tile, any flower tiles, and the last kong formation, with the
	 * reaction fields left at their defaults.
	 */
	public SubmitTileActionPushDataPackage(int tableID, int roundID, short currentMoveNumber, short nextMoveNumber, int numberOfTilesLeft,
			Enums.SeatID actingSeatID, Enums.MahjongAction mahjongAction, Enums.TileID newTileID, ArrayList<Enums.TileID> flowerTileList,
			Enums.TileGroupFormationType lastKongFormation)
	{
		m_TableID 				= tableID;
		m_RoundID				= roundID;
		m_CurrentMoveNumber		= currentMoveNumber;
		m_NextMoveNumber		= nextMoveNumber;
		m_NumberOfTilesLeft	= numberOfTilesLeft;
		m_ActingSeatID			= actingSeatID;
		m_MahjongAction			= mahjongAction;
		m_NewTileID				= newTileID;
		m_FlowerTileList		= flowerTileList;
		m_LastKongFormation		= lastKongFormation;
	}
	
	/**
	 * The only constructor that assigns every field, so no default survives unless the caller
	 * passes one in.
	 */
	public SubmitTileActionPushDataPackage(int tableID, int roundID, short currentMoveNumber, short nextMoveNumber, int numberOfTilesLeft,
		Enums.SeatID actingSeatID, Enums.MahjongAction mahjongAction, Enums.TileID newTileID, ArrayList<Enums.TileID> flowerTileList, 
		Enums.TileGroupFormationType lastKongFormation, short giveUpActions, Enums.TileID targetTileID, Enums.SeatID contributingSeatID, 
		Enums.TileGroupFormationType kongFormation, Enums.TileID relatedTile1, Enums.TileID relatedTile2, Enums.TileID relatedTile3, 
		Enums.TileID discardTileID, int discardTileIndex)
	{
		m_TableID 				= tableID;
		m_RoundID				= roundID;
		m_CurrentMoveNumber		= currentMoveNumber;
		m_NextMoveNumber		= nextMoveNumber;
		m_NumberOfTilesLeft	= numberOfTilesLeft;
		m_ActingSeatID			= actingSeatID;
		m_MahjongAction			= mahjongAction;
		m_NewTileID				= newTileID;
		m_FlowerTileList		= flowerTileList;
		m_LastKongFormation		= lastKongFormation;
		m_GiveUpActions			= giveUpActions;
		m_TargetTileID			= targetTileID;
		m_ContributingSeatID	= contributingSeatID;
		m_KongFormation			= kongFormation;
		m_RelatedTileID1		= relatedTile1;
		m_RelatedTileID2		= relatedTile2;
		m_RelatedTileID3		= relatedTile3;
		m_DiscardTileID			= discardTileID;
		m_DiscardTileIndex		= discardTileIndex;
	}
	
	/**
	 * The kong-shaped form: the target tile, the contributing seat, the kong formation and three
	 * related tiles. The give-up value, new tile and discard fields keep their defaults.
	 */
	public SubmitTileActionPushDataPackage(int tableID, int roundID, short currentMoveNumber, short nextMoveNumber, int numberOfTilesLeft,
		Enums.SeatID actingSeatID, Enums.MahjongAction mahjongAction, Enums.TileID targetTileID, Enums.SeatID contributingSeatID, 
		Enums.TileGroupFormationType kongFormation, Enums.TileID relatedTile1, Enums.TileID relatedTile2, Enums.TileID relatedTile3)
	{
		m_TableID 				= tableID;
		m_RoundID				= roundID;
		m_CurrentMoveNumber		= currentMoveNumber;
		m_NextMoveNumber		= nextMoveNumber;
		m_NumberOfTilesLeft	= numberOfTilesLeft;
		m_ActingSeatID			= actingSeatID;
		m_MahjongAction			= mahjongAction;
		m_TargetTileID			= targetTileID;
		m_ContributingSeatID	= contributingSeatID;
		m_KongFormation			= kongFormation;
		m_RelatedTileID1		= relatedTile1;
		m_RelatedTileID2		= relatedTile2;
		m_RelatedTileID3		= relatedTile3;
	}
	
	/**
	 * Like the kong-shaped form but with two related tiles and no formation, so the kong formation
	 * and the third related tile stay UNKNOWN.
	 */
	public SubmitTileActionPushDataPackage(int tableID, int roundID, short currentMoveNumber, short nextMoveNumber,
		int numberOfTilesLeft, Enums.SeatID actingSeatID, Enums.MahjongAction mahjongAction, Enums.TileID targetTileID,
		Enums.SeatID contributingSeatID, Enums.TileID relatedTile1, Enums.TileID relatedTile2)
	{
		m_TableID 				= tableID;
		m_RoundID				= roundID;
		m_CurrentMoveNumber		= currentMoveNumber;
		m_NextMoveNumber		= nextMoveNumber;
		m_NumberOfTilesLeft 	= numberOfTilesLeft;
		m_ActingSeatID			= actingSeatID;
		m_MahjongAction 		= mahjongAction;
		m_TargetTileID			= targetTileID;
		m_ContributingSeatID 	= contributingSeatID;
		m_RelatedTileID1		= relatedTile1;
		m_RelatedTileID2		= relatedTile2;
	}	

	/**
	 * Sets only the give-up value and the target tile beyond the header; the contributing seat and
	 * related tiles stay UNKNOWN.
	 */
	public SubmitTileActionPushDataPackage(int tableID, int roundID, short currentMoveNumber, short nextMoveNumber,
		int numberOfTilesLeft, Enums.SeatID actingSeatID, Enums.MahjongAction mahjongAction, short giveUpActions,
		Enums.TileID targetTileID)
	{
		m_TableID 				= tableID;
		m_RoundID				= roundID;
		m_CurrentMoveNumber		= currentMoveNumber;
		m_NextMoveNumber		= nextMoveNumber;
		m_NumberOfTilesLeft	    = numberOfTilesLeft;
		m_ActingSeatID			= actingSeatID;
		m_MahjongAction 		= mahjongAction;
		m_GiveUpActions			= giveUpActions;
		m_TargetTileID			= targetTileID;
	}

	public short getNextMoveNumber()
	{
		return m_NextMoveNumber;
	}

	public Enums.SeatID getContributingSeatID()
	{
		return m_ContributingSeatID;
	}
	
	public Enums.TileID getTargetTileID()
	{
		return m_TargetTileID;
	}

	/**
	 * Returns null unless a constructor that takes a flower list was used. It returns the stored
	 * list itself, so changes to it reach this package.
	 */
	public ArrayList<Enums.TileID> getFlowerTileList()
	{
		return m_FlowerTileList;
	}

	/**
	 * Returns zero when no discard was supplied, the same value as a real first index.
	 */
	public int getDiscardTileIndex()
	{
		return m_DiscardTileIndex;
	}

	public Enums.SeatID getActingSeatID()
	{
		return m_ActingSeatID;
	}

	/**
	 * Returns zero unless the give-up constructor or the full constructor was used.
	 */
	public short getGiveUpActions()
	{
		return m_GiveUpActions;
	}

	public Enums.TileID getNewTileID()
	{
		return m_NewTileID;
	}

	public int getTableID()
	{
		return m_TableID;
	}

	public int getRoundID()
	{
		return m_RoundID;
	}

	public int getNumberOfTilesLeft()
	{
		return m_NumberOfTilesLeft;
	}

	public short getCurrentMoveNumber()
	{
		return m_CurrentMoveNumber;
	}

	public Enums.MahjongAction getMahjongAction()
	{
		return m_MahjongAction;
	}

	public Enums.TileID getRelatedTile1()
	{
		return m_RelatedTileID1;
	}
	
	public Enums.TileID getRelatedTile2()
	{
		return m_RelatedTileID2;
	}

	public Enums.TileID getRelatedTile3()
	{
		return m_RelatedTileID3;
	}

	public Enums.TileID getDiscardTileID()
	{
		return m_DiscardTileID;
	}

	public Enums.TileGroupFormationType getKongFormation()
	{
		return m_KongFormation;
	}

	public Enums.TileGroupFormationType getLastKongFormation()
	{
		return m_LastKongFormation;
	}
}
