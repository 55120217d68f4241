/*
 * Records a discarded tile for a seat at a move number. Hand.addTableHistoryEntry files any entry
 * whose action is DISCARD or LISTEN into its discard list by casting it to this type.
 */
package wizq.mjtw.datamodel;

import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.TileID;

public class TableHistoryDiscardEntry extends TableHistoryEntry
{
	private TileID m_DiscardedTileID = TileID.UNKNOWN;

	public TableHistoryDiscardEntry(int moveNumber, Orientation orientation, TileID discardedTileID)
	{
		super(moveNumber, orientation, MahjongAction.DISCARD);
		m_DiscardedTileID = discardedTileID;
	}

	/**
	 * Lets subclasses such as TableHistoryListenEntry keep the discard tile while setting their
	 * own action.
	 */
	protected TableHistoryDiscardEntry(int moveNumber, Orientation orientation, TileID discardedTileID, MahjongAction action)
	{
		super(moveNumber, orientation, action);
		m_DiscardedTileID = discardedTileID;
	}

	public TileID getDiscardedTileID()
	{
		return m_DiscardedTileID;
	}
}
