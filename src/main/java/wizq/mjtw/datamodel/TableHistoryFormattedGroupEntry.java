/*
 * Records a claimed tile group in the table history: the claimed tile, the seat that supplied it,
 * and the group's tile list. Chow and kong entries build on it.
 */
package wizq.mjtw.datamodel;

import java.util.ArrayList;

import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.TileID;

public class TableHistoryFormattedGroupEntry extends TableHistoryEntry
{
	private TileID m_TileID = TileID.UNKNOWN;
	private Orientation m_ContributorOrientation = Orientation.UNKNOWN;
	private ArrayList<TileID> m_TileIDList;

	public TableHistoryFormattedGroupEntry(int moveNumber, Orientation orientation, Orientation contributorOrientation,
                                           MahjongAction mahjongAction, TileID tileID, ArrayList<TileID> tileIDList)
	{
		super(moveNumber, orientation, mahjongAction);
		m_TileID = tileID;
		m_TileIDList = new ArrayList<TileID>();
		// Copies into a new list, so later changes to the caller's list do not reach the entry.
		// getTileIDList, however, returns this internal list itself.
		m_TileIDList.addAll(tileIDList);
		m_ContributorOrientation = contributorOrientation;
	}

	public Orientation getContributorOrientation()
	{
		return m_ContributorOrientation;
	}

	public ArrayList<TileID> getTileIDList()
	{
		return m_TileIDList;
	}

	public TileID getTileID()
	{
		return m_TileID;
	}
}
