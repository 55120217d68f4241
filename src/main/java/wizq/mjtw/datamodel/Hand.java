/*
 * Holds one seat's mahjong hand: a fixed-size list of closed tile slots, the opened tile groups,
 * the flower tiles, and every table history entry seen for the seat. Every constructor and clear()
 * go through clearClosedHandTiles, which sizes the slot list to
 * Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES; addClosedTile and removeClosedTile index those slots
 * directly and depend on that size. addTableHistoryEntry keeps the history sorted by move number
 * and also files discard and listen entries into a separate discard list. hasGivenUpPongThisTurn
 * and hasGivenUpEatThisTurn read that history backwards to decide whether a claim on a tile was
 * passed this turn.
 */
package wizq.mjtw.datamodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.TileGroupFormationType;
import wizq.mjtw.datamodel.Enums.TileID;
import wizq.mjtw.system.Constants;


public class Hand 
{
	// Instance variables
	private boolean m_HasDeclaredListening = false;
	/**
	 * Read and written only through getNewTile and setNewTile; clear() resets it to
	 * TileID.UNKNOWN.
	 */
	private TileID m_NewTileID = TileID.UNKNOWN;												// Copy of a tile ID
	/**
	 * Empty slots hold TileID.UNKNOWN, and addClosedTile treats any slot whose tile is not valid
	 * as free. Removing a tile blanks its slot instead of shrinking the list.
	 */
	private ArrayList<TileID> m_ClosedTileList = new ArrayList<TileID>();			// Copy of tile IDs
	private ArrayList<TileGroup> m_OpenedTileGroupList = new ArrayList<TileGroup>();
	private ArrayList<TileID> m_FlowerTileList = new ArrayList<TileID>();			// Copies of flower tile IDs
	/**
	 * Kept sorted by move number. clear() does not empty it, so it keeps growing across clear
	 * calls.
	 */
	private ArrayList<TableHistoryEntry> m_HistoryList = new ArrayList<TableHistoryEntry>();				// Copies of history items
	/**
	 * Holds only entries whose action is DISCARD or LISTEN, also sorted by move number.
	 */
	private ArrayList<TableHistoryDiscardEntry> m_DiscardList = new ArrayList<TableHistoryDiscardEntry>();	// Copies of discarded tiles

	public Hand()
	{
		m_HasDeclaredListening = false;
		clear();
	}

	/**
	 * Calls addClosedTile once per concealed tile without sorting, and ignores its boolean result.
	 */
	public Hand(int numberOfConcealedTiles)
	{
		m_HasDeclaredListening = false;
		clear();
		for (int i=0; i<numberOfConcealedTiles; i++)
			addClosedTile(TileID.CONCEALED, false);
	}
	
	/**
	 * Copies the closed tiles, opened groups, flowers and discards from hand. The history list,
	 * new tile and listening flag start fresh. The lists are new, but the TileGroup and entry
	 * objects inside them are shared with the source hand.
	 */
	public Hand(Hand hand)
	{
		m_HasDeclaredListening = false;
		clear();
		replaceClosedTileList(hand.getClosedTileList());
		m_OpenedTileGroupList.addAll(hand.getOpenedTileGroupList());
		m_FlowerTileList.addAll(hand.getFlowerTileList());
		m_DiscardList.addAll(hand.getTableHistoryDiscardList());
	}

	// Getter methods

	private ArrayList<TileID> getClosedTileList()
	{
		return m_ClosedTileList;
	}

	/**
	 * An out-of-range index yields TileID.UNKNOWN instead of throwing. An index in range can still
	 * return an empty slot.
	 */
	public TileID getClosedTile(int index)
	{
		TileID tileID = TileID.UNKNOWN;

		if ((index >= 0) && (index < m_ClosedTileList.size()))
			tileID = m_ClosedTileList.get(index);
		return tileID;
	}

	private ArrayList<TileGroup> getOpenedTileGroupList()
	{
		return m_OpenedTileGroupList;
	}

	/**
	 * Returns TileID.UNKNOWN for a bad group index. The valid range of tileIndex is decided by
	 * TileGroup.
	 */
	public TileID getTileGroupNewestTileID(int groupIndex)
	{
		TileID tileID = TileID.UNKNOWN;

		if ((groupIndex >= 0) && (groupIndex < m_OpenedTileGroupList.size()))
		{
			TileGroup group = m_OpenedTileGroupList.get(groupIndex);
			tileID = group.getNewestTileID();
		}
		return tileID;
	}

	public TileID getTileGroupTileID(int groupIndex, int tileIndex)
	{
		TileID tileID = TileID.UNKNOWN;

		if ((groupIndex >= 0) && (groupIndex < m_OpenedTileGroupList.size()))
		{
			TileGroup group = m_OpenedTileGroupList.get(groupIndex);
			tileID = group.getGroupTileID(tileIndex);
		}
		return tileID;
	}

	/**
	 * Returns TileGroupFormationType.UNKNOWN for an out-of-range index.
	 */
	public TileGroupFormationType getTileGroupFormationType(int index)
	{
		TileGroupFormationType type = TileGroupFormationType.UNKNOWN;

		if ((index >= 0) && (index < m_OpenedTileGroupList.size()))
		{
			TileGroup group = m_OpenedTileGroupList.get(index);
            type = group.getFormationType();
		}
		return type;
	}

    public TileID getFlowerTile(int index)
	{
		TileID tileID = TileID.UNKNOWN;

		if ((index >= 0) && (index < m_FlowerTileList.size()))
			tileID = m_FlowerTileList.get(index);
		return tileID;
	}

	private ArrayList<TileID> getFlowerTileList()
	{
		return m_FlowerTileList;
	}

	private ArrayList<TableHistoryDiscardEntry> getTableHistoryDiscardList()
	{
		return m_DiscardList;
	}

	/**
	 * Appends the entry and re-sorts the whole history on every call, so entries may arrive out of
	 * move order.
	 */
	public void addTableHistoryEntry(TableHistoryEntry entry)
	{
        m_HistoryList.add(entry);
        Collections.sort(m_HistoryList, new Comparator<TableHistoryEntry>()
		{
			@Override
			public int compare(TableHistoryEntry e1, TableHistoryEntry e2)
			{
                return (e1.getMoveNumber() < e2.getMoveNumber()) ? -1 : 1;
			}
		});

		// A DISCARD or LISTEN entry is cast to TableHistoryDiscardEntry. This holds because those
		// two actions are set by TableHistoryDiscardEntry and its listen subclass.
		if ((MahjongAction.DISCARD.compareTo(entry.getMahjongAction()) == 0) ||
			(MahjongAction.LISTEN.compareTo(entry.getMahjongAction()) == 0))
		{
			addTableHistoryDiscardEntry((TableHistoryDiscardEntry) entry);
		}
	}

	private void addTableHistoryDiscardEntry(TableHistoryDiscardEntry entry)
	{
		m_DiscardList.add(entry);
        Collections.sort(m_DiscardList, new Comparator<TableHistoryEntry>()
		{
			@Override
			public int compare(TableHistoryEntry e1, TableHistoryEntry e2)
			{
                return (e1.getMoveNumber() < e2.getMoveNumber()) ? -1 : 1;
			}
		});
	}

	public int getNumberOfHistoryEntries()
	{
		return m_HistoryList.size();
	}

    /**
     * Has no range check. An index outside 0 to getNumberOfHistoryEntries()-1 throws
     * IndexOutOfBoundsException, and the same holds for getTableHistoryDiscardEntry.
     */
    public TableHistoryEntry getTableHistoryEntry(int index)
	{
		return m_HistoryList.get(index);
	}

	public int getNumberOfDiscardEntries()
	{
		return m_DiscardList.size();
	}

	public TableHistoryDiscardEntry getTableHistoryDiscardEntry(int index)
	{
		return m_DiscardList.get(index);
	}

	public int getNumberOfOpenedTileGroup()
	{
		return m_OpenedTileGroupList.size();
	}

	/**
	 * Counts only slots holding a valid TileID, so the empty slots of the fixed-size list are
	 * skipped. For example, three placed tiles and the rest empty gives 3.
	 */
	public int getNumberOfClosedTilesInHand()
	{
		int numberOfTiles = 0;

		for (int i=0; i<m_ClosedTileList.size(); i++)
		{
			TileID tileID = m_ClosedTileList.get(i);
            if (tileID.isValid())
				numberOfTiles++;
		}
		return numberOfTiles;
	}

    public boolean isListening()
	{
		return m_HasDeclaredListening;
	}

    public void setListeningEnabled(boolean isListening)
	{
		m_HasDeclaredListening = isListening;
	}

	/**
	 * Resets everything except m_HistoryList.
	 */
	public void clear()
	{
		m_HasDeclaredListening = false;
		m_NewTileID = TileID.UNKNOWN;
		m_OpenedTileGroupList.clear();
		m_FlowerTileList.clear();
		m_DiscardList.clear();
        clearClosedHandTiles();
	}

	public void clearClosedHandTiles()
	{

		m_ClosedTileList.clear();
		// The same fixed slot count that addClosedTile and removeClosedTile loop over.
		for (int i=0; i<Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES; i++)
					m_ClosedTileList.add(TileID.UNKNOWN);
	}

	/**
	 * Copies at most the slot count from closedTileList. A list of 3 tiles fills slots 0 to 2 and
	 * leaves the rest TileID.UNKNOWN. Tiles past the slot count are dropped.
	 */
	public void replaceClosedTileList(ArrayList<TileID> closedTileList)
	{
		// Must run first, so that the loop bound below reads the full slot count.
		clearClosedHandTiles();
		for (int i=0; i<m_ClosedTileList.size(); i++)
		{
			if (i < closedTileList.size())
				m_ClosedTileList.set(i, closedTileList.get(i));
		}
	}

	/**
	 * Scans from the end for the last valid slot, which is the highest-valued tile once
	 * shuffleClosedTiles has sorted the slots. Returns TileID.UNKNOWN when no slot holds a valid
	 * tile.
	 */
	public TileID getLastTile()
	{
		TileID lastTile = TileID.UNKNOWN;

		for (int i=m_ClosedTileList.size()-1; i>=0; i--)
		{
			TileID closedTileID = m_ClosedTileList.get(i);
			if (closedTileID.isValid())
			{
				lastTile = closedTileID;
				break;
			}
		}
		return lastTile;
	}

	/**
	 * Matches by getValue. An invalid tileID returns 0 at once, so asking about TileID.UNKNOWN
	 * never counts the empty slots.
	 */
	public int getNumberOfTilesInClosedHand(TileID tileID)
	{
		int numberOfKnownTiles = 0;

		if (tileID.isValid())
		{
			for (TileID closedTileID : m_ClosedTileList)
			{
				if (closedTileID.getValue() == tileID.getValue())
					numberOfKnownTiles++;
			}
		}
		return numberOfKnownTiles;
	}

	/**
	 * Sorts rather than randomizes. Every slot, empty ones included, is ordered ascending by
	 * getValue, so where the empty slots land depends on UNKNOWN's value.
	 */
	public void shuffleClosedTiles()
	{
        Collections.sort(m_ClosedTileList, new Comparator<TileID>()
		{
			@Override
			public int compare(TileID e1, TileID e2)
			{
				return (e1.getValue() <= e2.getValue()) ? -1 : 1;
			}
		});
	}

	/**
	 * Puts tileID into the lowest-index slot that is not valid, re-sorts if asked, and returns
	 * true. When every slot is occupied, it returns false and the hand is unchanged.
	 */
	public boolean addClosedTile(TileID tileID, boolean shuffle)
	{
		boolean succeed = false;

		for (int i=0; i<Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES; i++)
		{
			if (!m_ClosedTileList.get(i).isValid())
			{
				m_ClosedTileList.set(i, tileID);
				if (shuffle)
					shuffleClosedTiles();
				succeed = true;
				break;
			}
		}
		return succeed;
	}

	/**
	 * Blanks only the first slot holding exactly tileID, so one copy is removed per call. Returns
	 * false when tileID is invalid or not in the hand.
	 */
	public boolean removeClosedTile(TileID tileID, boolean shuffle)
	{
		boolean succeed = false;

		if (tileID.isValid())
		{
			for (int i=0; i<Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES; i++)
			{
				if (m_ClosedTileList.get(i) == tileID)
				{
                    m_ClosedTileList.set(i, TileID.UNKNOWN);
                    if (shuffle)
                        shuffleClosedTiles();
                    succeed = true;
                    break;
                }
			}
		}
		return succeed;
	}

	public void addOpenedTileGroup(TileGroup tileGroup)
	{
		m_OpenedTileGroupList.add(tileGroup);
	}

	/**
	 * Converts every opened PONG group whose newest tile is tileID. When no group matches, nothing
	 * changes.
	 */
	public void transformPongIntoKongOnPong(TileID tileID)
	{
		for (TileGroup tileGroup : m_OpenedTileGroupList)
		{
            if ((tileGroup.getFormationType() == TileGroupFormationType.PONG) &&
					(tileGroup.getNewestTileID() == tileID))
			{
				tileGroup.transformIntoKongOnPong(tileID);
			}
		}
	}

	public void addFlowerTile(TileID tileID)
	{
		m_FlowerTileList.add(tileID);
	}

	public int getNumberOfFlowerTiles()
	{
		return m_FlowerTileList.size();
	}

	/**
	 * Appends to the caller's lists instead of returning new ones. Each group adds its tiles to
	 * tileIDList and one entry to formationList, so formationList gains exactly one formation per
	 * opened group.
	 */
	public void getOpenedTileGroupListForResultHandCheck(ArrayList<TileID> tileIDList, ArrayList<TileGroupFormationType> formationList)
	{
		for (TileGroup tileGroup : m_OpenedTileGroupList)
		{
			tileGroup.getTileListForResultHandCheck(tileIDList);
			formationList.add(tileGroup.getFormationType());
		}
	}
	
	/**
	 * Unlike the range-checked getters, the index is used as is, so an invalid index throws
	 * IndexOutOfBoundsException.
	 */
	public ArrayList<TileID> getDisplayableOpenedTileGroupList(int index)
	{
		ArrayList<TileID> tileIDList = new ArrayList<TileID>();
		TileGroup tileGroup = m_OpenedTileGroupList.get(index);
		tileGroup.getTileListForResultHandCheck(tileIDList);
		return tileIDList;
	}

    public void setNewTile(TileID tileID)
	{
		m_NewTileID = tileID;
	}

	public TileID getNewTile()
	{
		return m_NewTileID;
	}

	/**
	 * Walks the history from newest to oldest and stops at the most recent MY_NEW_TILE entry.
	 * Returns true if a GIVE_UP entry in that span is for tileID and its given-up action mask
	 * shares a bit with MahjongAction.PONG.
	 */
	public boolean hasGivenUpPongThisTurn(TileID tileID)
	{
		boolean hasGivenUp = false;

		for (int i=m_HistoryList.size()-1; i>=0; i--)
		{
            TableHistoryEntry entry = m_HistoryList.get(i);
			if (entry.getMahjongAction() == MahjongAction.GIVE_UP)
			{
				if (tileID == ((TableHistoryGiveUpEntry) entry).getTileID())
				{
					// Both operands are cast to byte, so only the low eight bits of the mask and
					// of the action value take part in the AND.
					if ((byte) MahjongAction.UNKNOWN.getValue() != ((byte) ((TableHistoryGiveUpEntry) entry).getGivenUpAction() &
                            (byte) MahjongAction.PONG.getValue()))
					{
						return true;
					}
				}
			}
			else if (entry.getMahjongAction() == MahjongAction.MY_NEW_TILE)
			{
				return hasGivenUp;
			}
		}
		return hasGivenUp;
	}

	/**
	 * Uses the same backward scan as hasGivenUpPongThisTurn, but tests the given-up mask against
	 * MahjongAction.WIN's bit.
	 */
	public boolean hasGivenUpEatThisTurn(TileID tileID)
	{
		boolean hasGivenUp = false;

		for (int i=m_HistoryList.size()-1; i>=0; i--)
		{
            TableHistoryEntry entry = m_HistoryList.get(i);
			if (entry.getMahjongAction() == MahjongAction.GIVE_UP)
			{
				if (tileID == ((TableHistoryGiveUpEntry) entry).getTileID())
				{
					if ((byte) MahjongAction.UNKNOWN.getValue() != ((byte) ((TableHistoryGiveUpEntry) entry).getGivenUpAction() &
                            (byte) MahjongAction.WIN.getValue()))
					{
						return true;
					}
				}
			}
			else if (entry.getMahjongAction() == MahjongAction.MY_NEW_TILE)
			{
				return hasGivenUp;
			}
		}

		return hasGivenUp;
	}
}
