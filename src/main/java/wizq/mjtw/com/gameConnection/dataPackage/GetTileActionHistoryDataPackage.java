/*
 * Holds the tile-action history for one table and round: the current and final move numbers from
 * the constructor, plus a list of action packages. Callers append the actions with
 * addTileActionDataPackage, then read them by count and index.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

import java.util.ArrayList;

public class GetTileActionHistoryDataPackage extends GameProtocolDataPackage
{
	//*************************************************************************************
	//Data Members
	private int m_TableID = 0;
	private int m_RoundID = 0;
	private short m_CurrentMoveNumber = 0;
	private short m_FinalMoveNumber = 0;
	private ArrayList<SubmitTileActionPushDataPackage> m_ActionList = null;
	
	//*************************************************************************************
	//Public Functions
	public GetTileActionHistoryDataPackage( int tableID, int roundID, short currentMoveNumber, short finalMoveNumber )
	{
		m_TableID = tableID;
		m_RoundID = roundID;
		m_CurrentMoveNumber = currentMoveNumber;
		m_FinalMoveNumber = finalMoveNumber;
		
		// Created empty here, so getNumberOfActions is 0 until actions are added.
		m_ActionList = new ArrayList<SubmitTileActionPushDataPackage>();
	}
	
	public int getTableID()
	{
		return m_TableID;
	}
	
	public int getRoundID()
	{
		return m_RoundID;
	}
	
	public short getCurrentMoveNumber()
	{
		return m_CurrentMoveNumber;
	}
	
	public short getFinalMoveNumber()
	{
		return m_FinalMoveNumber;
	}
	
	public void addTileActionDataPackage( SubmitTileActionPushDataPackage dataPackage )
	{
		// Entries keep their insertion order. A null argument is stored as is and later returned
		// as null by index.
		if( m_ActionList != null )
			m_ActionList.add( dataPackage );
	}
	
	public int getNumberOfActions()
	{
		return m_ActionList == null ? 0 : m_ActionList.size();
	}
	
	public SubmitTileActionPushDataPackage getTileActionDataPackageWithIndex( int index )
	{
		SubmitTileActionPushDataPackage dataPackage = null;
		
		// An index outside 0 to size-1 returns null; for example, with 2 actions, index 2 gives
		// null.
		if( m_ActionList != null && index >= 0 && index < m_ActionList.size() )
		{
			dataPackage = m_ActionList.get( index );
		}
		
		return dataPackage;
	}
}
