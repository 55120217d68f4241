/*
 * History entry saying that the actor got a new tile, fixed to the NEW_TILE action, without
 * recording which tile.
 */
package wizq.mjtw.datamodel;

public class TableHistoryNewTileEntry extends TableHistoryEntry
{
	/**
	 * Constructor
	 * @param moveNumber
	 * @param actor
	 */
	public TableHistoryNewTileEntry( int moveNumber, Enums.Orientation actor )
	{
		super( moveNumber, actor, Enums.MahjongAction.NEW_TILE );
	}
}
