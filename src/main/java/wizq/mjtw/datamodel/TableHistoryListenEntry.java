/*
 * Records a listening declaration together with its discarded tile. Because the action is LISTEN,
 * Hand files it into the discard list, and it also carries a count of discarded tiles.
 */
package wizq.mjtw.datamodel;

import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.TileID;

public class TableHistoryListenEntry extends TableHistoryDiscardEntry
{
	private int m_NumberOfDiscardedTiles;

	public TableHistoryListenEntry(int moveNumber, Orientation orientation, TileID discardedTileID, int numberOfDiscardedTiles)
	{
		super(moveNumber, orientation, discardedTileID, MahjongAction.LISTEN);
		m_NumberOfDiscardedTiles = numberOfDiscardedTiles;
	}

	public int getNumberOfDiscardedTiles()
	{
		return m_NumberOfDiscardedTiles;
	}
}
