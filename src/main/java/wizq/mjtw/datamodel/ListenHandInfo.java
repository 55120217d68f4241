/*
 * Pairs a tile to discard with the missing tile that would then be waited on; both values are
 * fixed in the constructor and there are no setters.
 */
package wizq.mjtw.datamodel;

import wizq.mjtw.datamodel.Enums.TileID;

public class ListenHandInfo
{
    private TileID m_MissingTileID; // 下叫牌
    private TileID m_DisposableTileID; // 捨牌

	/**
	 * The discard tile comes first here, the reverse of the field order.
	 */
	public ListenHandInfo(TileID disposableTileID, TileID missingTileID)
	{
		m_MissingTileID = missingTileID;
		m_DisposableTileID = disposableTileID;
	}

	public TileID getMissingTileID()
	{
		return m_MissingTileID;
	}

    public TileID getDisposableTileID()
    {
		return m_DisposableTileID;
	}
}
