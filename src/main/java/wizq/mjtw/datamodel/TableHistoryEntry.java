/*
 * Base history record: the move number Hand sorts by, the seat orientation, and the action that
 * Hand tests to route entries.
 */
package wizq.mjtw.datamodel;

import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.Orientation;

public class TableHistoryEntry
{
	/**
	 * Package-private, so any class in this package can change these fields after construction.
	 */
	int m_MoveNumber;
	Orientation m_Orientation;
	MahjongAction m_MahjongAction;

	public TableHistoryEntry(int moveNumber, Orientation orientation, MahjongAction mahjongAction)
	{
		m_MoveNumber = moveNumber;
		m_Orientation = orientation;
		m_MahjongAction = mahjongAction;
	}

	public int getMoveNumber()
	{
		return m_MoveNumber;
	}
	public Orientation getOrientation()
	{
		return m_Orientation;
	}

	public MahjongAction getMahjongAction()
	{
		return m_MahjongAction;
	}

}
