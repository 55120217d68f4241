/*
 * Describes one game server by name, address, port, current headcount, capacity, priority and
 * connection type, all fixed in the constructor and read through getters; there are no setters.
 */
package wizq.mjtw.datamodel;

import wizq.mjtw.system.Enums.ConnectionType;

public class GameServer
{
	/**
	 * The constructor always replaces these initializers, so the defaults here, including priority
	 * 1, never reach a getter.
	 */
	private String m_ServerName = "";
	private String m_ServerIP = "";
	private int m_ServerPort = 0;
	private int m_Headcount = 0;
	private int m_Capacity = 0;
	private int m_Priority = 1;
	private ConnectionType m_ConnectionType = ConnectionType.UNKNOWN;
	
	public GameServer(String serverName, String serverIP, int serverPort, int headcount, int capacity, int priority, ConnectionType connectionType)
	{
		m_ServerName = serverName;
		m_ServerIP = serverIP;
		m_ServerPort = serverPort;
		m_Headcount = headcount;
		m_Capacity = capacity;
		m_Priority = priority;
		m_ConnectionType = connectionType;
	}
	
	public String getServerName()
	{
		return m_ServerName;
	}
	
	public String getServerIP()
	{
		return m_ServerIP;
	}
	
	public int getServerPort()
	{
		return m_ServerPort;
	}
	
	public int getHeadcount()
	{
		return m_Headcount;
	}
	
	public int getCapacity()
	{
		return m_Capacity;
	}
	
	public int getPriority()
	{
		return m_Priority;
	}
	
	public ConnectionType getConnectionType()
	{
		return m_ConnectionType;
	}
}
