/*
 * Lazily created singleton that holds the game server list used for connecting.
 * GameConnectionHandler stores the caller's list here and sorts it so the busiest servers are
 * tried first.
 */
package wizq.mjtw.com.gameConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import wizq.mjtw.datamodel.GameServer;

public class GameConnectionData
{
	/*************************************************************************************************************************************/
	protected static GameConnectionData		s_ConnectionData 	= null;
	/*************************************************************************************************************************************/


	/* data */
	/*************************************************************************************************************************************/
	private ArrayList<GameServer>			m_ServerList		= null;
	/*************************************************************************************************************************************/

	
	public GameConnectionData()
	{
		m_ServerList = new ArrayList<GameServer>();
	}
	
	public ArrayList<GameServer> getServerList() 
	{
		return m_ServerList;
	}
	
	/**
	 * Stores the given reference, so sorting later reorders the caller's own list.
	 */
	public void setServerList(ArrayList<GameServer> serverList) 
	{
		m_ServerList = serverList;		
	}
	
	public void sortServerList()
	{
		if (m_ServerList != null)
		{
			Collections.sort(m_ServerList, new ServerListComparator());
		}
	}
	
	/**
	 * Synchronized so two threads calling this first cannot create two instances.
	 */
	public static synchronized GameConnectionData getInstance() 
	{
		if (s_ConnectionData == null)
		{
			s_ConnectionData = new GameConnectionData();
		}
		
		return s_ConnectionData;
	}
	
	// orders servers by headcount, highest first
	private class ServerListComparator implements Comparator<GameServer>
	{
		public ServerListComparator() {}

		@Override
		public int compare(GameServer gameServer1, GameServer gameServer2) 
		{
			// Headcounts 5 and 9 return 1, putting the 9 first; equal counts return 0, and
			// Collections.sort is stable, so tied servers keep their given order.
			return gameServer1.getHeadcount() < gameServer2.getHeadcount() ? 1
					: (gameServer1.getHeadcount() > gameServer2.getHeadcount() ? -1 : 0);
		}
	}	
}
