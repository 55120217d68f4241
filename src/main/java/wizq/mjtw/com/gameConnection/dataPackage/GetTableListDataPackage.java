/*
 * Collects the table-list result as TableSettingsDataPackage entries. Callers append entries with
 * addTable, then read them with getNumberOfTables and getTableWithIndex.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

import java.util.ArrayList;

import wizq.mjtw.datamodel.Enums;

public class GetTableListDataPackage extends GameProtocolDataPackage
{
	//*************************************************************************************
	//Data Members
	private ArrayList<TableSettingsDataPackage> m_TableList = null;
	
	//*************************************************************************************
	//Public Functions
	public GetTableListDataPackage()
	{
		m_TableList = new ArrayList<TableSettingsDataPackage>();	
	}
	
	public void addTable( int tableID, Enums.GameMode gameMode, int initiatorID, int priceIndex, int numberOfRounds, int actionTimeLimitSeconds, Enums.TableState tableState, boolean isNpcEnabled )
	{
		if( m_TableList != null )
		{
			// Each call appends one new settings package in call order, so the index order matches
			// the order of the addTable calls.
			m_TableList.add( new TableSettingsDataPackage( tableID, gameMode, initiatorID, priceIndex, numberOfRounds, actionTimeLimitSeconds, tableState, isNpcEnabled ) );
		}
	}
	
	public int getNumberOfTables()
	{
		return m_TableList == null ? 0 : m_TableList.size();
	}
	
	public TableSettingsDataPackage getTableWithIndex( int index )
	{
		TableSettingsDataPackage resultTable = null;
		
		// Out-of-range indexes return null instead of throwing. For example, with 3 tables, index
		// 3 or -1 gives null.
		if( m_TableList != null && index >= 0 && index < m_TableList.size() )
		{
			resultTable = m_TableList.get( index );
		}
		
		return resultTable;
	}
}
