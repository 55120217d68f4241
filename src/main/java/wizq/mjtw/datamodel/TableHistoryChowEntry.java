/*
 * Records a chow in the table history. It fixes the action to MahjongAction.CHOW and passes the
 * rest to TableHistoryFormattedGroupEntry, which copies the tile list.
 */
package wizq.mjtw.datamodel;

import java.util.ArrayList;

import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.TileID;

public class TableHistoryChowEntry extends TableHistoryFormattedGroupEntry
{
	/**
	 * Unlike the superclass constructor, this one takes no action argument.
	 */
	public TableHistoryChowEntry(int moveNumber, Orientation orientation, Orientation contributorOrientation,
                                 TileID tileID, ArrayList<TileID> tileIDList)
	{
		super(moveNumber, orientation, contributorOrientation, MahjongAction.CHOW, tileID, tileIDList);
	}
}
