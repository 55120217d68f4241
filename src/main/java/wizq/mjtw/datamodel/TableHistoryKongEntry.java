/*
 * Records a kong in the table history with its action fixed to MahjongAction.KONG. It also keeps
 * the group's formation type, so one entry class can describe every kind of kong.
 */
package wizq.mjtw.datamodel;

import java.util.ArrayList;

import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.TileGroupFormationType;
import wizq.mjtw.datamodel.Enums.TileID;

public class TableHistoryKongEntry extends TableHistoryFormattedGroupEntry 
{
	private TileGroupFormationType m_FormationType = TileGroupFormationType.UNKNOWN;
	
	/**
	 * contributorOrientation and tileID go to the superclass unchanged. The formation type is the
	 * only extra state.
	 */
	public TableHistoryKongEntry(int moveNumber, Orientation orientation, Orientation contributorOrientation,
                                 TileID tileID, ArrayList<TileID> tileIDList, TileGroupFormationType formationType) {
		super(moveNumber, orientation, contributorOrientation, MahjongAction.KONG, tileID, tileIDList);
		m_FormationType = formationType;		
	}

	public TileGroupFormationType getFormationType()
	{
		return m_FormationType;
	}
}
