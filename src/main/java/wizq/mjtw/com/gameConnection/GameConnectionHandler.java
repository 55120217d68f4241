/*
 * Connects to a game server and relays its traffic through the EventHub. connectGameServer sorts
 * the servers and turns each into a ConnectionParam. It then starts a CONNECT thread that tries
 * them in order and stops at the first connection that reports connected, dispatching the outcome
 * as a CONNECTION_COMPLETED event with the user and session IDs. sendMessage writes through the
 * stored connection, and incoming server messages are re-dispatched as GAME_MESSAGE_RECEIVED
 * events. The parameter list and connection field are shared by the caller's thread and the
 * connect thread.
 */
package wizq.mjtw.com.gameConnection;

import java.util.ArrayList;

import wizq.mjtw.com.event.ConnectionEvent;
import wizq.mjtw.datamodel.GameServer;
import wizq.mjtw.system.Enums.ConnectionType;
import wizq.mjtw.system.Enums.ReturnCode;
import wizq.utils.event.Event;
import wizq.utils.event.EventHub;
import wizq.utils.event.IEventListener;
import wizq.utils.gameConnection.GameIncomingMessage;
import wizq.utils.gameConnection.GameOutgoingMessage;
import wizq.utils.gameConnection.HttpGameConnection;
import wizq.utils.gameConnection.IGameConnection;
import wizq.utils.gameConnection.SocketGameConnection;
import wizq.utils.gameConnection.event.GameConnectionEvent;
import wizq.utils.gameConnection.event.GameConnectionEventKey;
import wizq.utils.tools.HelperFunctions;

public class GameConnectionHandler implements IEventListener
{
	/* data */
	/*************************************************************************************************************************************/
	private ArrayList<ConnectionParam>	m_ConnectionParamList 	= null;
	private Thread 						m_ConnectThread 		= null;
	/**
	 * Written by the connect thread and read by sendMessage and stop; after a failed attempt it
	 * still holds the last connection tried.
	 */
	private IGameConnection				m_GameConnection 		= null;
	/*************************************************************************************************************************************/	


	/* constructor / destructor */
	/*************************************************************************************************************************************/
	public GameConnectionHandler()
	{
		m_ConnectionParamList = new ArrayList<ConnectionParam>();
		// Incoming messages are relayed from construction until deconfigureEventListener is
		// called.
		configureEventListener();
	}	
	/*************************************************************************************************************************************/	


	/*************************************************************************************************************************************/
	public void stop()
	{
		// The connection is closed before the join; the field is not cleared, so it still refers
		// to the closed connection afterwards.
		if (m_GameConnection != null)
		{
			m_GameConnection.close();
		}

		stopConnectThread();
	}
	/*************************************************************************************************************************************/

	
	/* IEventListener */
	/*************************************************************************************************************************************/
	public void configureEventListener()
	{
		EventHub.getInstance().addEventListener(GameConnectionEventKey.ON_SERVER_MESSAGE_RECEIVED, this);
	}
	
	public void deconfigureEventListener()
	{
		EventHub.getInstance().removeEventListener(GameConnectionEventKey.ON_SERVER_MESSAGE_RECEIVED, this);		
	}
	
	/**
	 * Casts every event to GameConnectionEvent, so this listener should only be registered for
	 * keys that carry that type; events without a message are dropped.
	 */
	@Override
	public synchronized void handleTask(Event e)
	{
		if (e != null)
		{
			GameConnectionEvent evt = (GameConnectionEvent)e;

			if (evt.getMessage() != null)
			{
				GameIncomingMessage message = evt.getMessage();
				GameConnectionEventKey key = (GameConnectionEventKey)evt.getKey();

				switch (key)
				{
				case ON_SERVER_MESSAGE_RECEIVED:
					// The same message object is handed on, and the new event's dispose will
					// dispose it.
					EventHub.getInstance().dispatchEvent(ConnectionEvent.createGameConnectionMessageReceivedResponse(this, message));
					break;

				default:
					break;
				}
			}
		}
	}	
	/*************************************************************************************************************************************/	


	/* private methods */
	/*************************************************************************************************************************************/
	private void onConnectCompletedHandler(ReturnCode returnCode, int connectedParamIndex)
	{
		if (m_GameConnection != null && returnCode == ReturnCode.SUCCESS && connectedParamIndex >= 0)
		{
			int	userID =0;
			int	sessionID =0;

			if (connectedParamIndex < m_ConnectionParamList.size())
			{
				ConnectionParam thisParam = m_ConnectionParamList.get(connectedParamIndex);
				if (thisParam != null)
				{
					userID = thisParam.getUserID();
					sessionID = thisParam.getSessionID();
				}

				m_ConnectionParamList.remove(connectedParamIndex);
			}

			EventHub.getInstance().dispatchEvent(ConnectionEvent.createGameConnectionCompletedResponse(this, returnCode, userID, sessionID));
		}
		else
		{
			EventHub.getInstance().dispatchEvent(ConnectionEvent.createGameConnectionCompletedFailResponse(this, returnCode));
		}		
	}

	/**
	 * A null message, no connection or a failed send is reported as a failed CONNECTION_COMPLETED
	 * with GAME_SERVER_NOT_AVAILABLE, so connect listeners also see send failures.
	 */
	public void sendMessage(GameOutgoingMessage message)
	{
		if (message == null)
		{
			EventHub.getInstance().dispatchEvent(ConnectionEvent.createGameConnectionCompletedFailResponse(this, ReturnCode.GAME_SERVER_NOT_AVAILABLE));
		}
		else if (m_GameConnection == null)
		{
			EventHub.getInstance().dispatchEvent(ConnectionEvent.createGameConnectionCompletedFailResponse(this, ReturnCode.GAME_SERVER_NOT_AVAILABLE));
		}
		else
		{
			// send the message
			if (!m_GameConnection.send(message))
			{
				EventHub.getInstance().dispatchEvent(ConnectionEvent.createGameConnectionCompletedFailResponse(this, ReturnCode.GAME_SERVER_NOT_AVAILABLE));
			}
			// log
			else
			{
				// Codes missing from CommandBytes are logged as UNKNOWN.
				String commandByteEnum = Enums.CommandBytes.parseShort(message.getRawCommandBytes()).toString();
				HelperFunctions.debugWriteLine("[out] " + commandByteEnum);
			}
		}
	}
	
	/**
	 * The join has no timeout, so the caller blocks until the running attempt finishes; if
	 * interrupted, it logs the exception and stops waiting.
	 */
	private void stopConnectThread()
	{
		if (m_ConnectThread != null)
		{
			if (m_ConnectThread.isAlive())
			{
				try 
				{
					m_ConnectThread.join();
				} 
				catch (InterruptedException ex) 
				{
					HelperFunctions.logException(ex);
				}
			}
		}
	}
	
	/**
	 * Joining first means this method never leaves two connect threads running at once.
	 */
	private void startConnectThread()
	{
		stopConnectThread();
		m_ConnectThread =  new Thread(new ConnectProcedure(), "CONNECT");
		m_ConnectThread.start();		
	}	
	/*************************************************************************************************************************************/	


	/* public methods */
	/*************************************************************************************************************************************/	
	public void connectGameServer(ArrayList<GameServer> serverList, int userID, int sessionID) 
	{
		if (serverList == null || serverList.size() <= 0)
		{
			HelperFunctions.debugWriteLine("connect: null or empty server list");
		}
		else
		{
			// game server list
			GameConnectionData gameConnectionData = GameConnectionData.getInstance();
			gameConnectionData.setServerList(serverList);
			gameConnectionData.sortServerList();
			
			// connection parameters
			if (m_ConnectionParamList == null)
			{
				HelperFunctions.debugWriteLine("connect: null connection param list");
			}
			else if (HelperFunctions.isValidID(userID) == false)
			{
				HelperFunctions.debugWriteLine("connect: invalid user id(" + userID + ")");
			}
			else if (HelperFunctions.isValidID(sessionID) == false)
			{
				HelperFunctions.debugWriteLine("connect: invalid session id(" + sessionID + ")");
			}
			else if (m_ConnectThread != null && m_ConnectThread.isAlive())
			{
				// An attempt still running keeps its list and reports its own result. It cannot be
				// waited for here: this runs inside an event dispatch, which its report needs.
				HelperFunctions.debugWriteLine("connect: previous attempt still running");
			}
			else
			{
				// add the servers to the connection param list
				m_ConnectionParamList.clear();

				for (GameServer thisGameServer : gameConnectionData.getServerList())
				{
					if (thisGameServer != null)
					{
						ConnectionParam thisConnectionParam = new ConnectionParam(thisGameServer.getServerIP(), thisGameServer.getServerPort(), thisGameServer.getConnectionType(), userID, sessionID);
						m_ConnectionParamList.add(thisConnectionParam);
					}
				}

				// start connection
				if (m_ConnectionParamList.size() <= 0)
				{
					HelperFunctions.debugWriteLine("connect: empty connection param list");
				}
				else
				{
					startConnectThread();
				}				
			}
		}		
	}	
	/*************************************************************************************************************************************/


	/* inner classes */
	/*************************************************************************************************************************************/
	private class ConnectionParam
	{
		private ConnectionType		m_ConnectionType	= ConnectionType.UNKNOWN;
		private String				m_ServerIP			= "";
		private int					m_ServerPort		= 0;
		private int					m_SessionID			= 0;
		private int					m_UserID			= 0;
		
		public ConnectionParam(String serverIP, int serverPort, ConnectionType connectionType, int userID, int sessionID)
		{
			m_ServerIP = serverIP;
			m_ServerPort = serverPort;
			m_ConnectionType = connectionType;
			m_UserID = userID;
			m_SessionID = sessionID;
		}
		
		public ConnectionType getConnectionType()
		{
			return m_ConnectionType;
		}
		
		public String getServerIP()
		{
			return m_ServerIP;
		}
		
		public int getServerPort()
		{
			return m_ServerPort;
		}
		
		public int getSessionID()
		{
			return m_SessionID;
		}
		
		public int getUserID()
		{
			return m_UserID;
		}
	}
	
	private class ConnectProcedure implements Runnable
	{
		@Override
		public void run() 
		{
			ReturnCode returnCode = ReturnCode.GAME_SERVER_NOT_AVAILABLE;
			// Starts at -1 and is incremented before the null check, so it always equals the
			// position of the entry being tried.
			int connectedParamIndex = -1;

			if (m_ConnectionParamList != null)
			{
				for (ConnectionParam thisConnectionParam : m_ConnectionParamList)
				{
					connectedParamIndex++;
					
					if (thisConnectionParam != null)
					{
						// Any type other than HTTP, including UNKNOWN, uses a socket connection.
						if (thisConnectionParam.getConnectionType() == ConnectionType.HTTP)
						{
							m_GameConnection = new HttpGameConnection();
						}
						else
						{
							m_GameConnection = new SocketGameConnection();
						}

						m_GameConnection.startConnection(thisConnectionParam.getServerIP(), thisConnectionParam.getServerPort());

						// Success is judged right after startConnection returns, so a connection
						// that completes later counts as failed.
						if (m_GameConnection.isConnected())
						{
							returnCode = ReturnCode.SUCCESS;
							// Breaking keeps both the connection and the index on the server that
							// connected.
							break;
						}
					}
				}
			}

			// Called on the connect thread, so the completion event is dispatched from it.
			onConnectCompletedHandler(returnCode, connectedParamIndex);
		}		
	}	
	/*************************************************************************************************************************************/	
}
