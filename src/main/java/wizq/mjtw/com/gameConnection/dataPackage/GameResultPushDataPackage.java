/*
 * Holds a table's game result: the table ID and the per-user result list, ranked by gold change at
 * construction.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import wizq.mjtw.datamodel.GameResultUser;

public class GameResultPushDataPackage extends GameProtocolDataPackage
{
	//*************************************************************************************
	//Data Members
	private int m_TableID = 0;
	private ArrayList<GameResultUser> m_GameResultUserList = null;
	
	//*************************************************************************************
	//Public Functions
	public GameResultPushDataPackage( int tableID, ArrayList<GameResultUser> resultUserList )
	{
		m_TableID = tableID;
		m_GameResultUserList = resultUserList;
		
		//Sort the users from high ranking to low ranking
		Collections.sort( m_GameResultUserList, new Comparator<GameResultUser>()
													{
														public int compare( GameResultUser e1, GameResultUser e2 )
														{
															// Arguments are reversed for a descending order.
															// Integer.compare avoids the overflow a subtraction
															// could hit on extreme values. Collections.sort is
															// stable, so tied users keep their arrival order.
															return Integer.compare(e2.getDeltaGold(), e1.getDeltaGold());
														}
													}
		);
		
	}
	
	public ArrayList<GameResultUser> getGameResultUserList()
	{
		return m_GameResultUserList;
	}
	
	public GameResultUser getGameResultUser( int index )
	{
		GameResultUser user = null;
		// Only the upper bound is checked. An index at or past the size returns null, while a
		// negative index makes ArrayList.get throw IndexOutOfBoundsException.
		if( index < m_GameResultUserList.size() )
		{
			user = m_GameResultUserList.get( index );
		}
		
		return user;
	}
	
	public int getTableID()
	{
		return m_TableID;
	}
	
}
