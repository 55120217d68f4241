/*
 * Records that a seat passed on claims for a tile. The passed-on actions are kept as a bit mask,
 * which Hand tests with a bitwise AND against the PONG or WIN action value.
 */
package wizq.mjtw.datamodel;

import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.TileID;

public class TableHistoryGiveUpEntry extends TableHistoryEntry
{
	/**
	 * Overwritten by the constructor, so the UNKNOWN default is never seen from outside.
	 */
	private short m_GivenUpActions = MahjongAction.UNKNOWN.getValue();
	private TileID m_TileID = TileID.UNKNOWN;

	public TableHistoryGiveUpEntry(int moveNumber, Orientation orientation, short giveUpActions, TileID tileID)
	{
		super(moveNumber, orientation, MahjongAction.GIVE_UP);
		m_GivenUpActions = giveUpActions;
		m_TileID = tileID;
	}

	public short getGivenUpAction()
	{
		return m_GivenUpActions;
	}

	public TileID getTileID()
	{
		return m_TileID;
	}
}
