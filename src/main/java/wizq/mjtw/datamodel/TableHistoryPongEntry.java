/*
 * History entry for a pong that hands actor, contributor, claimed tile and group tiles to the
 * formatted-group base, with the action fixed to PONG.
 */
package wizq.mjtw.datamodel;

import java.util.ArrayList;

public class TableHistoryPongEntry extends TableHistoryFormattedGroupEntry
{
	public TableHistoryPongEntry( int moveNumber, Enums.Orientation actor, Enums.Orientation contributor, Enums.TileID tileID, ArrayList<Enums.TileID> tileIDList )
	{
		super( moveNumber, actor, contributor, Enums.MahjongAction.PONG, tileID, tileIDList );
	}
}
