/*
 * History entry for the actor's own drawn tile, fixed to the MY_NEW_TILE action. It also keeps the
 * tile drawn and the formation type of the last kong. Both are set once in the constructor and
 * only read afterwards; the UNKNOWN defaults are always replaced.
 */
package wizq.mjtw.datamodel;

public class TableHistoryMyNewTileEntry extends TableHistoryEntry
{
	///////////////////////////////////////////
	/// Private member variables.
	///////////////////////////////////////////
	private Enums.TileGroupFormationType 	m_LastKongFormation = Enums.TileGroupFormationType.UNKNOWN;
	private Enums.TileID					m_TileID = Enums.TileID.UNKNOWN;
	
	
	/**
	 * Constructor
	 * @param moveNumber
	 * @param actor
	 */
	public TableHistoryMyNewTileEntry( int moveNumber, Enums.Orientation actor, Enums.TileID tileID, Enums.TileGroupFormationType lastKongFormation )
	{
		super( moveNumber, actor, Enums.MahjongAction.MY_NEW_TILE );
		this.m_TileID = tileID;
		this.m_LastKongFormation = lastKongFormation;
	}
	
	public Enums.TileGroupFormationType getLastKongFormation()
	{
		return this.m_LastKongFormation;
	}
	
	public Enums.TileID getTileID()
	{
		return this.m_TileID;
	}
}
