/*
 * Snapshot of the seat's own closed tiles at a move, with table and round IDs. Its action is
 * UNKNOWN, so Hand keeps it only in the history list.
 */
package wizq.mjtw.datamodel;

import java.util.ArrayList;

import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.TileID;

public class TableHistoryMyClosedHandEntry extends TableHistoryEntry
{
	private int m_TableID;
	private int m_RoundID;
	private ArrayList<TileID> m_ClosedTileIDList;

	public TableHistoryMyClosedHandEntry(int moveNumber, Orientation orientation, int tableID, int roundID, ArrayList<TileID> closedTileIDList)
	{
		super(moveNumber, orientation, MahjongAction.UNKNOWN);
		m_TableID = tableID;
		m_RoundID = roundID;
		m_ClosedTileIDList = new ArrayList<TileID>();
		// Copies the given tiles into a fresh list, so the snapshot is not affected by later
		// changes to the caller's list.
		m_ClosedTileIDList.addAll(closedTileIDList);
	}

	public int getTableID()
	{
		return m_TableID;
	}

	public int getRoundID()
	{
		return m_RoundID;
	}

	public ArrayList<TileID> getClosedTileIDList()
	{
		return m_ClosedTileIDList;
	}
}
