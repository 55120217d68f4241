package wizq.mjtw.datamodel;

import java.util.ArrayList;

/**
 * An opened group of tiles. For an IN_ORDER group the list holds the two tiles besides the newest
 * one, small to big, and the newest tile is stored apart.
 */
public class TileGroup
{
    private Enums.TileGroupFormationType  m_FormationType;
    private Enums.TileID                   		   m_NewestTileID;
	private ArrayList<Enums.TileID>				   m_TileIDList;
	
	// Copy Constructor //
	public TileGroup( TileGroup tileGroup )
	{
		m_FormationType = tileGroup.getFormationType();
		m_NewestTileID = tileGroup.getNewestTileID();
		
		// Copies the list, so later changes to either group do not reach the other.
		m_TileIDList = new ArrayList<Enums.TileID>();
		m_TileIDList.addAll( tileGroup.getTileList() );
	}
	
	// The order is in from small to big.
	public TileGroup( Enums.TileID newestTileID, Enums.TileGroupFormationType formationType, ArrayList<Enums.TileID> tileList )
	{
		m_FormationType = formationType;
	    m_NewestTileID = newestTileID;
	    
		m_TileIDList = new ArrayList<Enums.TileID>();
	    m_TileIDList.addAll( tileList );
	}

	
	public Enums.TileGroupFormationType getFormationType()
	{
		return m_FormationType;
	}
	
	public Enums.TileID getGroupTileID( int index )
	{
		Enums.TileID tileID = Enums.TileID.UNKNOWN;
		
		// An out-of-range index returns UNKNOWN instead of throwing.
		if( index >= 0 && index < m_TileIDList.size() )
		{
			tileID = m_TileIDList.get( index );
		}
		
		return tileID;
	}
	
	
	public Enums.TileID getNewestTileID()
	{
		return m_NewestTileID;
	}
	
	
	public int getNumberOfTiles()
	{
		return m_TileIDList.size();
	}
	
	
	private ArrayList<Enums.TileID> getTileList()
	{
		return m_TileIDList;
	}
	
	
	// Appends the group's three tiles to the list in ascending order.
	public void getTileListForResultHandCheck( ArrayList<Enums.TileID> tileIDList )
	{
		// Needs at least two list entries. The newest tile is merged into its sorted place; for
		// example, list values 3,5 with newest 4 give 3,4,5.
		if( m_FormationType == Enums.TileGroupFormationType.IN_ORDER )
		{
			Enums.TileID firstTile = m_TileIDList.get( 0 );
			Enums.TileID secondTile = m_TileIDList.get( 1 );
			
			// The newest tile is the smallest.
			if( m_NewestTileID.getValue() < firstTile.getValue() )
			{
				tileIDList.add( m_NewestTileID );
				tileIDList.add( firstTile );
				tileIDList.add( secondTile );
			}
			// The newest tile is the biggest.
			else if( m_NewestTileID.getValue() > secondTile.getValue() )
			{
				tileIDList.add( firstTile );
				tileIDList.add( secondTile );
				tileIDList.add( m_NewestTileID );
			}
			// The newest tile is in between.
			else
			{
				tileIDList.add( firstTile );
				tileIDList.add( m_NewestTileID );
				tileIDList.add( secondTile );
			}
		}
		else
		{
			// Every other formation adds the newest tile three times, so even a kong contributes
			// only three tiles here.
			tileIDList.add( m_NewestTileID );
			tileIDList.add( m_NewestTileID );
			tileIDList.add( m_NewestTileID );
		}
	}

	
	/**
	 * Only a PONG group changes; any other formation ignores the call.
	 */
	public void transformIntoKongOnPong( Enums.TileID newestTileID )
	{
		if( m_FormationType == Enums.TileGroupFormationType.PONG )
		{
			// The group then leaves the IN_ORDER branch of the result-hand check, which still
			// yields three copies of the newest tile.
			m_FormationType = Enums.TileGroupFormationType.KONG_ON_PONG;
			m_TileIDList.add( newestTileID ); // 4th tile
			m_NewestTileID = newestTileID; // This tile is newest since it transform a pong group into kong.
		}
	}
}
