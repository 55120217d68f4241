/*
 * Drives the client's connection sequence and is the single gateway for game-server requests.
 * startConnection sends a check_version web request, and its XML reply names the domain for a
 * second request. That second reply returns the user ID, session ID and server list, which go to
 * GameConnectionHandler to open the socket. When the handler reports the connection completed, a
 * logical-connect message is sent, and its CONNECT_A reply starts a keep-alive timer and announces
 * success. Every stage comes back as an EventHub event handled in handleTask and is re-dispatched
 * as a ConnectionManagerEvent, PushProtocolEvent or ResponseProtocolEvent.
 */
package wizq.mjtw.com;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import wizq.mjtw.com.event.ConnectionEvent;
import wizq.mjtw.com.event.Enums;
import wizq.mjtw.com.event.Enums.ConnectionEventKey;
import wizq.mjtw.com.gameConnection.Enums.CommandByteType;
import wizq.mjtw.com.gameConnection.Enums.CommandBytes;
import wizq.mjtw.com.gameConnection.GameConnectionHandler;
import wizq.mjtw.com.gameConnection.GameProtocolBuilder;
import wizq.mjtw.com.gameConnection.dataPackage.ConnectDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.GameProtocolDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.GameProtocolDataPackageFactory;
import wizq.mjtw.com.webConnection.WebConnectionHandler;
import wizq.mjtw.datamodel.Enums.GameMode;
import wizq.mjtw.datamodel.Enums.Gender;
import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.TileID;
import wizq.mjtw.datamodel.GameServer;
import wizq.mjtw.event.ConnectionManagerEvent;
import wizq.mjtw.event.PushProtocolEvent;
import wizq.mjtw.event.ResponseProtocolEvent;
import wizq.mjtw.system.Constants;
import wizq.mjtw.system.Enums.ConnectionType;
import wizq.mjtw.system.Enums.ReturnCode;
import wizq.utils.event.Event;
import wizq.utils.event.EventHub;
import wizq.utils.event.IEventListener;
import wizq.utils.gameConnection.GameIncomingMessage;
import wizq.utils.gameConnection.GameOutgoingMessage;
import wizq.utils.tools.HelperFunctions;

/**
 * Lazily created singleton listening to three connection event keys; initialize must run before
 * any request method is useful, since it creates the handlers those methods use.
 */
public class ConnectionManager implements IEventListener {
	
	//##### member variables: static
	protected static ConnectionManager s_ConnectionManager = null;
	
	//##### member variables: instance
	private String m_DeviceID = "";
	/**
	 * Owns the game-server socket and is created by initialize; each public game-request method
	 * checks it for null, so before initialize they do nothing and send nothing.
	 */
	private GameConnectionHandler m_GameConnectionHandler = null;
	/**
	 * Servers parsed from the latest get_user_and_server_list_with_device_id reply; cleared and
	 * refilled on each such reply and passed to the game handler as this same instance, not a
	 * copy.
	 */
	private ArrayList<GameServer> m_GameServerList = null;
	/**
	 * Chooses the is_debug flag of the check_version request; initialize sets it to false.
	 */
	private boolean m_IsDebuggable = false;
	/**
	 * Guards initialize so a second call neither registers the listener twice nor replaces the
	 * handlers and list.
	 */
	private boolean m_IsInitialized = false;
	/**
	 * Login message from the check_version reply, replaced only when the reply carries a non-empty
	 * one, and handed to listeners in the connect-succeeded event.
	 */
	private String m_LoginMessage = "";
	/**
	 * Keep-alive timer; exists only from a successful CONNECT_A reply until stop, a failed
	 * connection or the next re-enable.
	 */
	private Timer m_PingTimer = null;
	/**
	 * Base URL used only by check_version; later web requests are built from the web handler's URL
	 * instead.
	 */
	private String m_ServerURL = "";
	/**
	 * User ID stamped on every outgoing game message and keep-alive; first set from the web login
	 * reply, then overwritten by the ID in the CONNECT_A reply.
	 */
	private int m_UserID = 0;
	/**
	 * Runs web requests on its own thread; replies arrive later as WEB_MESSAGE_RECEIVED events,
	 * not as return values.
	 */
	private WebConnectionHandler m_WebConnectionHandler = null;
	
	//##### member functions: process
	public void stop() {
		// The timer is cancelled before the socket is stopped, so keep-alives stop being scheduled
		// first; event listeners stay registered, and the web handler is left untouched.
		this.setPingTimerEnabled(false);
		if (m_GameConnectionHandler != null) {
			m_GameConnectionHandler.stop();
		}
	}
	
	private void checkVersion() {
		// Unlike the other web requests, this one uses m_ServerURL directly instead of the
		// handler's URL plus account_management.php, so it can run before any server domain is
		// known.
		String requestURL = m_ServerURL;
		requestURL += "?cmd=check_version";
		requestURL += "&is_debug=" + (m_IsDebuggable ? "1" : "0");
		// The server's verdict on this protocol string decides whether the sequence continues; a
		// non-success return_code ends it as INVALID_PROTOCOL_VERSION.
		requestURL += "&protocol_version=MJ_TW_MOBILE_2.11";
		
		// The reply reaches handleTask as WEB_MESSAGE_RECEIVED and is routed by its command
		// attribute to manageCheckVersionAndReturn.
		m_WebConnectionHandler.startWebRequestThread(requestURL);
	}
	
	/**
	 * Like the other game requests in this class, it takes a fresh ticket ID, stamps the message
	 * with m_UserID and sends it; the reply comes back through handleTask as a
	 * ResponseProtocolEvent.
	 */
	public void claimBankruptProtection() {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createClaimBankruptProtectionMessage(ticketID, m_UserID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	@Override
	public void configureEventListener() {
		// Only these three keys are handled in handleTask; any other key falls to its default
		// branch.
		EventHub.getInstance().addEventListener(ConnectionEventKey.WEB_MESSAGE_RECEIVED, this);
		EventHub.getInstance().addEventListener(ConnectionEventKey.GAME_MESSAGE_RECEIVED, this);
		EventHub.getInstance().addEventListener(ConnectionEventKey.CONNECTION_COMPLETED, this);
	}
	
	/**
	 * Validates before handing off. A null or empty list, or an ID that HelperFunctions.isValidID
	 * rejects, is reported as NO_VALID_GAME_SERVER. With valid input but no game handler, nothing
	 * happens and no event is sent. The socket result returns as CONNECTION_COMPLETED.
	 */
	private void connectGameServer(ArrayList<GameServer> serverList, int userID, int sessionID) {
		if ((serverList != null) && (serverList.size() > 0)) {
			if (!HelperFunctions.isValidID(userID)) {
				HelperFunctions.debugWriteLine("connect: invalid user id(" + userID + ")");
				EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.NO_VALID_GAME_SERVER));
			}
			else if (!HelperFunctions.isValidID(sessionID)) {
				HelperFunctions.debugWriteLine("connect: invalid session id(" + sessionID + ")");
				EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.NO_VALID_GAME_SERVER));
			}
			else if (m_GameConnectionHandler != null) {
				m_GameConnectionHandler.connectGameServer(serverList, userID, sessionID);
			}
		}
		else {
			HelperFunctions.debugWriteLine("connect: null or empty server list");
			EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.NO_VALID_GAME_SERVER));
		}
	}
	
	/**
	 * Built on the web handler's current URL, which getUserAndServerListWithDeviceID switches to
	 * the domain from check_version; manageWebMessage accepts its reply without dispatching any
	 * event.
	 */
	public void consumeAndroidPaymentNonceOnFailure(long nonce) {
		String requestURL = m_WebConnectionHandler.getServerURL() + "account_management.php";
		requestURL += "?cmd=consume_android_payment_nonce_on_failure";
		requestURL += "&nonce=" + nonce;
		
		m_WebConnectionHandler.startWebRequestThread(requestURL);
	}
	
	@Override
	public void deconfigureEventListener() {
		// Removes every registration of this instance; m_IsInitialized stays true, so calling
		// initialize again will not re-register.
		EventHub.getInstance().removeAllEventListeners(this);
	}
	
	public void enterTable(int tableID) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createEnterTableMessage(ticketID, m_UserID, tableID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	/**
	 * The reply is handled by manageGenerateAndroidPaymentNonceAndReturn, which reports the nonce
	 * or a failure.
	 */
	public void generateAndroidPaymentNonce(String deviceID) {
		String requestURL = m_WebConnectionHandler.getServerURL() + "account_management.php";
		requestURL += "?cmd=generate_android_payment_nonce";
		requestURL += "&device_id=" + deviceID;
		
		m_WebConnectionHandler.startWebRequestThread(requestURL);
	}
	
	public void getAccountBalance() {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createGetAccountBalanceMessage(ticketID, m_UserID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	public void getCurrentTable() {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createGetCurrentTableMessage(ticketID, m_UserID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	public void getGameDataCompleted(int tableID) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createGetGameDataCompletedMessage(ticketID, m_UserID, tableID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	public void getLoginSummary() {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createGetLoginSummaryMessage(ticketID, m_UserID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	public void getNumberOfConcurrentUsers() {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createGetCCUMessage(ticketID, m_UserID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	public void getRoundHistory(int tableID) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createGetRoundHistoryMessage(ticketID, m_UserID, tableID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	public void getSelfMoneyRank(int pageCapacity) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createGetSelfMoneyRankMessage(ticketID, m_UserID, pageCapacity);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	public void getSelfProfile() {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createGetSelfProfileMessage(ticketID, m_UserID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	public void getSystemMessage() {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createGetSystemMessageMessage(ticketID, m_UserID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	/**
	 * Both page capacities go to the builder unchanged; no range check is made here.
	 */
	public void getTableList(GameMode gameMode, int availablePageCapacity, int unavailablePageCapacity) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createGetTableListMessage(ticketID, m_UserID, gameMode, availablePageCapacity, unavailablePageCapacity);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	public void getTableSettings(int tableID) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createGetTableSettingsMessage(ticketID, m_UserID, tableID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	public void getTableUsers(int tableID) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createGetTableUsersMessage(ticketID, m_UserID, tableID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	public void getTileActionHistory(int tableID, int roundID) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createGetTileActionHistoryMessage(ticketID, m_UserID, tableID, roundID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	/**
	 * Points the web handler at the domain named by check_version before building the URL, so this
	 * request and the later payment requests all go to that domain.
	 */
	private void getUserAndServerListWithDeviceID(String serverURL, String deviceID) {
		m_WebConnectionHandler.setServerURL(serverURL);
		
		String requestURL = serverURL + "account_management.php";
		requestURL += "?cmd=get_user_and_server_list_with_device_id";
		requestURL += "&device_id=" + deviceID;
		requestURL += "&account_type=2";
		requestURL += "&is_encrypted=0";
		
		m_WebConnectionHandler.startWebRequestThread(requestURL);
	}
	
	public void getUserGameStat(int targetUserID) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createGetUserGameStatMessage(ticketID, m_UserID, targetUserID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	/**
	 * Page number and capacity are forwarded unchanged, with no range check here.
	 */
	public void getUserMoneyRank(int requestingPage, int pageCapacity) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createGetUserMoneyRankMessage(ticketID, m_UserID, requestingPage, pageCapacity);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	/**
	 * The target list is passed to the builder as given; no null or empty check is made here.
	 */
	public void getUserProfile(ArrayList<Integer> targetUserIDList) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createGetUserProfileMessage(ticketID, m_UserID, targetUserIDList);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	/**
	 * Routes the three registered keys. The event is cast to ConnectionEvent without a check, so
	 * only that type is expected under these keys. Being synchronized, it handles web replies,
	 * game replies and connection results one at a time.
	 */
	@Override
	public synchronized void handleTask(Event event) {
		if (event != null) {
			ConnectionEvent connectionEvent = (ConnectionEvent)event;
			ConnectionEventKey key = (ConnectionEventKey)event.getKey();
			GameIncomingMessage message;
			
			switch (key) {
			case WEB_MESSAGE_RECEIVED:
				ReturnCode webReturnCode = connectionEvent.getReturnCode();
				// Enum compareTo is zero only for the same constant, so any non-SUCCESS code is
				// reported as a web-server connect failure, whichever request, payment ones
				// included, produced it.
				if (ReturnCode.SUCCESS.compareTo(webReturnCode) != 0) {
					EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.NO_VALID_WEB_SERVER));
				}
				else {
					this.manageWebMessage(connectionEvent.getWebIncomingMessage());
				}
				break;
				
			case GAME_MESSAGE_RECEIVED:
				message = connectionEvent.getGameIncomingMessage();
				// The byte stream must be initialized before the command bytes and return fields
				// are read, and it is disposed after either branch below.
				message.initializeByteStream();
				// The same raw short yields both the command identity and its type; the type
				// decides whether a return code and message precede the body.
				CommandBytes commandBytes = CommandBytes.parseShort(message.getRawCommandBytes());
				CommandByteType commandBytesType = CommandByteType.parseShort(message.getRawCommandBytes());
				
				// Push messages are server-initiated and carry no return code, so their body is
				// parsed straight away.
				if (commandBytesType == CommandByteType.PUSH) {
					HelperFunctions.debugWriteLine("[push] " + commandBytes.toString());
					GameProtocolDataPackage dataPackage = GameProtocolDataPackageFactory.createProtocolDataPackage(message);
					EventHub.getInstance().dispatchEvent(PushProtocolEvent.createGameMessageReceivedEvent(this, commandBytes, dataPackage));
				}
				else {
					// Return code and return message are read in stream order before the rest of
					// the message is handed to the package factory.
					ReturnCode returnCode = ReturnCode.get(message.readReturnCode());
					int returnMessage = message.readReturnMessage();
					HelperFunctions.debugWriteLine("[in] " + commandBytes.toString() + " " + returnCode.toString() + " (" + String.valueOf(returnMessage) + ")");
					
					// package
					GameProtocolDataPackage dataPackage;
					// On failure the body is not parsed; listeners receive an empty package
					// together with the non-success code.
					if (ReturnCode.SUCCESS.compareTo(returnCode) != 0) {
						dataPackage = new GameProtocolDataPackage();
					}
					else {
						dataPackage = GameProtocolDataPackageFactory.createProtocolDataPackage(message);
					}
					
					// CONNECT_A, the reply to logicalConnect, is consumed here and surfaces as a
					// ConnectionManagerEvent instead of a ResponseProtocolEvent.
					if (CommandBytes.CONNECT_A.compareTo(commandBytes) == 0) {
						// logical connect
						if (ReturnCode.SUCCESS.compareTo(returnCode) != 0) {
							EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.LOGICAL_CONNECT_FAILED));
						}
						else {
							// Keep-alives start only once the logical connection is accepted; the
							// first one is sent one KEEP_ALIVE_INTERVAL later.
							setPingTimerEnabled(true);
							
							// The cast relies on the factory producing a ConnectDataPackage for a
							// successful CONNECT_A reply.
							ConnectDataPackage connectPackage = (ConnectDataPackage)dataPackage;
							int userID = connectPackage.getUserID();
							int sessionID = connectPackage.getSessionID();
							boolean isInitialized = connectPackage.isInitialized();
							// The server-confirmed user ID replaces the one from the web reply for
							// all later messages and keep-alives.
							m_UserID = userID;
							EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectSucceedEvent(this, userID, sessionID, m_LoginMessage, isInitialized));
						}
					}
					else {
						EventHub.getInstance().dispatchEvent(ResponseProtocolEvent.createGameMessageReceivedEvent(this, commandBytes, returnCode, returnMessage, dataPackage));
					}
				}
				
				message.disposeByteStream();
				break;
				
			case CONNECTION_COMPLETED:
				ReturnCode gameReturnCode = connectionEvent.getReturnCode();
				
				// A failed socket connect also stops any running keep-alive timer before
				// NO_VALID_GAME_SERVER is reported.
				if (ReturnCode.SUCCESS.compareTo(gameReturnCode) != 0) {
					setPingTimerEnabled(false);
					EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.NO_VALID_GAME_SERVER));
				}
				else {
					// Uses the user and session IDs carried by the completion event to send the
					// logical-connect message.
					this.logicalConnect(connectionEvent.getUserID(), connectionEvent.getSessionID());			
				}
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * Only the first call has effect. It registers the listener, reads the base URL from the
	 * mjtw.server.url system property with a built-in fallback, and creates both handlers and the
	 * server list. It must precede startConnection, because checkVersion calls the web handler
	 * without a null check.
	 */
	public void initialize(Context context) {
		if (!m_IsInitialized) {
			this.configureEventListener();
			
			if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			}
			m_ServerURL = System.getProperty("mjtw.server.url", "http://game.example/account_management.php");
			m_IsDebuggable = false;
			
			m_WebConnectionHandler = new WebConnectionHandler(m_ServerURL);
			m_GameConnectionHandler = new GameConnectionHandler();
			m_GameServerList = new ArrayList<GameServer>();
			
			m_IsInitialized = true;
		}
	}
	
	public void initializeUser(String userName, short avatarID) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createInitializeAccountMessage(ticketID, m_UserID, userName, avatarID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	public void leaveTable(int tableID) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createLeaveTableMessage(ticketID, m_UserID, tableID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	/**
	 * Invalid IDs are only logged, and no failure event is dispatched in that case, so the
	 * sequence stops silently. Otherwise the CONNECT_A reply is handled in handleTask.
	 */
	private void logicalConnect(int userID, int sessionID) {
		if (!HelperFunctions.isValidID(userID)) {
			HelperFunctions.debugWriteLine("logicalConnect: invalid user id(" + userID + ")");
		}
		else if (!HelperFunctions.isValidID(sessionID)) {
			HelperFunctions.debugWriteLine("logicalConnect: invalid session id(" + sessionID + ")");
		}
		else if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createLogicalConnectMessage(ticketID, userID, sessionID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	/**
	 * Handles the check_version reply. A null root or non-success code ends the sequence as
	 * INVALID_PROTOCOL_VERSION. On success it takes the text of the first server element as the
	 * next domain, keeps a non-empty login message, and immediately requests the user and server
	 * list for m_DeviceID.
	 */
	private void manageCheckVersionAndReturn(Element rootElement) {
		if (rootElement == null) {
			EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.INVALID_PROTOCOL_VERSION));
		}
		else {
			// return_code must be a decimal integer attribute; a missing or non-numeric one makes
			// Integer.parseInt throw NumberFormatException, which is not among the exceptions
			// manageWebMessage catches.
			ReturnCode returnCode = ReturnCode.get(Integer.parseInt(rootElement.getAttribute("return_code")));
			if (ReturnCode.SUCCESS.compareTo(returnCode) != 0) {
				EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.INVALID_PROTOCOL_VERSION));
			}
			else {
				String getUserAndServerListDomain = this.parseNodeValue(rootElement, "server");
				
				String loginMessage = this.parseNodeValue(rootElement, "login_message");
				if (!HelperFunctions.isNullOrEmptyString(loginMessage)) {
					m_LoginMessage = loginMessage;
				}
				HelperFunctions.debugWriteLine("Connecting with device " + m_DeviceID + " ...");
				this.getUserAndServerListWithDeviceID(getUserAndServerListDomain, m_DeviceID);
			}
		}
	}
	
	/**
	 * A null root or non-success code yields success false with nonce -1. On success the nonce
	 * element is parsed as a long, so a nonce element whose text is 12345 yields 12345.
	 */
	private void manageGenerateAndroidPaymentNonceAndReturn(Element rootElement) {
		if (rootElement == null) {
			EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createGenerateAndroidPaymentNonceEvent(this, false, -1L));
		}
		else {
			ReturnCode returnCode = ReturnCode.get(Integer.parseInt(rootElement.getAttribute("return_code")));
			if (ReturnCode.SUCCESS.compareTo(returnCode) != 0) {
				EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createGenerateAndroidPaymentNonceEvent(this, false, -1L));
			}
			else {
				long nonce = Long.parseLong(this.parseNodeValue(rootElement, "nonce"));
				EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createGenerateAndroidPaymentNonceEvent(this, true, nonce));
			}
		}
	}
	
	/**
	 * Handles the login reply. It reads user_id, device_id (trimmed) and session_id from the first
	 * matching elements and stores the user and device IDs. It then rebuilds m_GameServerList from
	 * the server elements and starts the socket connect. A null root or non-success code reports
	 * NO_VALID_GAME_SERVER.
	 */
	private void manageGetUserAndServerListWithDeviceIDAndReturn(Element rootElement) {
		if (rootElement == null) {
			EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.NO_VALID_GAME_SERVER));
		}
		else {
			ReturnCode returnCode = ReturnCode.get(Integer.parseInt(rootElement.getAttribute("return_code")));
			if (ReturnCode.SUCCESS.compareTo(returnCode) != 0) {
				EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.NO_VALID_GAME_SERVER));
			}
			else {
				int userID = Integer.parseInt(this.parseNodeValue(rootElement, "user_id"));
				String deviceID = this.parseNodeValue(rootElement, "device_id").trim();
				int sessionID = Integer.parseInt(this.parseNodeValue(rootElement, "session_id"));
				
				m_UserID = userID;
				m_DeviceID = deviceID;
				
				// getElementsByTagName searches all descendants, so server elements at any depth
				// are collected.
				NodeList serverNodeList = rootElement.getElementsByTagName("server");
				if (serverNodeList != null) {
					String serverName, serverIP;
					int i, numberOfServers, serverPort, serverCapacity, serverHeadcount, serverPriority;
					ConnectionType serverConnectionType;
					Node serverNode;
					
					numberOfServers = serverNodeList.getLength();
					
					// Cleared first so a repeated reply replaces the previous list instead of
					// appending to it.
					m_GameServerList.clear();
					for (i = 0; i < numberOfServers; i++) {
						serverNode = serverNodeList.item(i);
						if (serverNode != null) {
							// Non-element nodes are skipped. Each server element needs every
							// numeric child, or Integer.parseInt throws.
							if (serverNode.getNodeType() == Node.ELEMENT_NODE) {
								serverName = this.parseNodeValue((Element)serverNode, "name");
								serverIP = this.parseNodeValue((Element)serverNode, "address");
								serverPort = Integer.parseInt(this.parseNodeValue((Element)serverNode, "port"));
								serverCapacity = Integer.parseInt(this.parseNodeValue((Element)serverNode, "capacity"));
								serverHeadcount = Integer.parseInt(this.parseNodeValue((Element)serverNode, "no_of_current_user"));
								serverPriority = Integer.parseInt(this.parseNodeValue((Element)serverNode, "priority"));
								serverConnectionType = ConnectionType.parseInt(Integer.parseInt(this.parseNodeValue((Element)serverNode, "network_interface")));
								// The constructor takes headcount before capacity, the reverse of
								// the order they are read above.
								m_GameServerList.add(new GameServer(serverName, serverIP, serverPort, serverHeadcount, serverCapacity, serverPriority, serverConnectionType));
							}
						}
					}
					
					// An empty list still reaches connectGameServer, which reports it as
					// NO_VALID_GAME_SERVER.
					this.connectGameServer(m_GameServerList, userID, sessionID);
				}
				else {
					EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.NO_VALID_GAME_SERVER));
				}
			}
		}
	}
	
	/**
	 * Success passes the server's nonce and notification_id to listeners; a null root or
	 * non-success code passes false, -1 and an empty ID.
	 */
	private void manageVerifyInappPurchaseAndroidAndReturn(Element rootElement) {
		if (rootElement == null) {
			EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createVerifyInappPurchaseAndroidEvent(this, false, -1L, ""));
		}
		else {
			ReturnCode returnCode = ReturnCode.get(Integer.parseInt(rootElement.getAttribute("return_code")));
			if (ReturnCode.SUCCESS.compareTo(returnCode) != 0) {
				EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createVerifyInappPurchaseAndroidEvent(this, false, -1L, ""));
			}
			else {
				long nonce = Long.parseLong(this.parseNodeValue(rootElement, "nonce"));
				String notificationID = this.parseNodeValue(rootElement, "notification_id");
				EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createVerifyInappPurchaseAndroidEvent(this, true, nonce, notificationID));
			}
		}
	}
	
	/**
	 * Parses a web reply as XML and dispatches on the root element's command attribute. An empty
	 * reply, a missing root, a missing or unknown command, or a parser or I/O exception all become
	 * NO_VALID_WEB_SERVER. A consume_android_payment_nonce_on_failure reply is accepted with no
	 * event.
	 */
	private void manageWebMessage(String xmlResult) {
		if (HelperFunctions.isNullOrEmptyString(xmlResult)) {
			EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.NO_VALID_WEB_SERVER));
		}
		else {
			try {
				InputSource is;
				DocumentBuilderFactory dbf;
				DocumentBuilder db;
				Document document;
				Element rootElement;
				String command;
				
				dbf = DocumentBuilderFactory.newInstance();
				try {
					// reject DOCTYPE declarations so no external entities get resolved
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				}
				catch (ParserConfigurationException ex) {
					// parser does not support the feature
				}
				db = dbf.newDocumentBuilder();
				is = new InputSource(new StringReader(xmlResult));
				// The reply must be one well-formed document; where the parser accepted the
				// feature above, a reply carrying a DOCTYPE fails here with SAXException.
				document = db.parse(is);
				
				rootElement = document.getDocumentElement();
				if (rootElement == null) {
					EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.NO_VALID_WEB_SERVER));
				}
				else {
					// DOM getAttribute returns an empty string for a missing attribute, which the
					// next check treats as a failure.
					command = rootElement.getAttribute("command");
					if (HelperFunctions.isNullOrEmptyString(command)) {
						EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.NO_VALID_WEB_SERVER));
					}
					else if (command.equals("check_version")) {
						this.manageCheckVersionAndReturn(rootElement);
					}
					else if (command.equals("get_user_and_server_list_with_device_id")) {
						this.manageGetUserAndServerListWithDeviceIDAndReturn(rootElement);
					}
					else if (command.equals("generate_android_payment_nonce")) {
						this.manageGenerateAndroidPaymentNonceAndReturn(rootElement);
					}
					else if (command.equals("consume_android_payment_nonce_on_failure")) {
						// nothing to handle
					}
					else if (command.equals("verify_in_app_purchase_android")) {
						this.manageVerifyInappPurchaseAndroidAndReturn(rootElement);
					}
					else {
						EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.NO_VALID_WEB_SERVER));
					}
				}
			}
			catch (ParserConfigurationException ex) {
				HelperFunctions.logException(ex);
				EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.NO_VALID_WEB_SERVER));
			}
			catch (SAXException ex) {
				HelperFunctions.logException(ex);
				EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.NO_VALID_WEB_SERVER));
			}
			catch (IOException ex) {
				HelperFunctions.logException(ex);
				EventHub.getInstance().dispatchEvent(ConnectionManagerEvent.createConnectFailedEvent(this, Enums.ConnectionErrorType.NO_VALID_WEB_SERVER));
			}
		}
	}
	
	/**
	 * Returns the value of the first child of the first descendant element named nodeName, or the
	 * initial empty string when there is no such element or child. A user_id element with text 42
	 * gives "42". Matching covers all descendants, so a deeper same-named element can match. If
	 * that first child is an element rather than text, DOM getNodeValue returns null.
	 */
	private String parseNodeValue(Element parentElement, String nodeName) {
		String nodeValue = "";
		NodeList targetNodeList, targetValueNodeList;
		Node targetNode, targetValueNode;
		
		targetNodeList = parentElement.getElementsByTagName(nodeName);
		if (targetNodeList != null) {
			if (targetNodeList.getLength() > 0) {
				targetNode = targetNodeList.item(0);
				if (targetNode != null) {
					targetValueNodeList = targetNode.getChildNodes();
					if (targetValueNodeList != null) {
						if (targetValueNodeList.getLength() > 0) {
							targetValueNode = targetValueNodeList.item(0);
							if (targetValueNode != null) {
								nodeValue = targetValueNode.getNodeValue();
							}
						}
					}
				}
			}
		}
		
		return nodeValue;
	}
	
	public void penaltyLeaveTable(int tableID) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createPenaltyLeaveTableMessage(ticketID, m_UserID, tableID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	public void playNow(GameMode gameMode, int tablePricingIndex, int numberOfRounds) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createPlayNowMessage(ticketID, m_UserID, gameMode, tablePricingIndex, numberOfRounds);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	/**
	 * Discards any current timer first, so enabling twice restarts the schedule instead of
	 * stacking timers; a cancelled Timer cannot be rescheduled, hence a new one. Runs start one
	 * interval after enabling and repeat at fixed rate, catching up if the thread falls behind.
	 */
	private synchronized void setPingTimerEnabled(boolean isRunning) {
		if (m_PingTimer != null) {
			m_PingTimer.cancel();
			m_PingTimer.purge();
			m_PingTimer = null;
		}
		
		if (isRunning) {
			m_PingTimer = new Timer("PING");
			m_PingTimer.scheduleAtFixedRate(new PingTask(), Constants.KEEP_ALIVE_INTERVAL, Constants.KEEP_ALIVE_INTERVAL);
		}
	}
	
	public void setPrepared(int tableID) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createSetPreparedMessage(ticketID, m_UserID, tableID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	/**
	 * Entry point of the connect sequence. The ID is stored in any case, but when
	 * isNullOrEmptyString holds for it, nothing is requested and no event is sent.
	 */
	public void startConnection(String deviceID) {
		m_DeviceID = deviceID;
		if (!HelperFunctions.isNullOrEmptyString(m_DeviceID)) {
			this.checkVersion();
		}
	}
	
	public void startGameWithFakePlayers(int tableID) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createStartGameWithFakePlayersMessage(ticketID, m_UserID, tableID);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	public void submitTileAction(int tableID, int roundID, short nextMoveNumber, MahjongAction action) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createSubmitTileActionMessage(ticketID, m_UserID, tableID, roundID, nextMoveNumber, action);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	public void submitTileAction(int tableID, int roundID, short nextMoveNumber, MahjongAction action, ArrayList<TileID> tileIDList) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createSubmitTileActionMessage(ticketID, m_UserID, tableID, roundID, nextMoveNumber, action, tileIDList);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	/**
	 * Single-tile form: wraps the tile in a one-element list and calls the same list overload of
	 * the builder as the list variant.
	 */
	public void submitTileAction(int tableID, int roundID, short nextMoveNumber, MahjongAction action, TileID tileID) {
		if (m_GameConnectionHandler != null) {
			ArrayList<TileID> tileIDList;
			byte ticketID;
			GameOutgoingMessage message;
			
			tileIDList = new ArrayList<TileID>();
			tileIDList.add(tileID);
			
			ticketID = GameProtocolBuilder.getNextTicketID();
			message = GameProtocolBuilder.createSubmitTileActionMessage(ticketID, m_UserID, tableID, roundID, nextMoveNumber, action, tileIDList);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	public void updateUserInfo(String name, Gender gender) {
		if (m_GameConnectionHandler != null) {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage message = GameProtocolBuilder.createUpdateUserInfoMessage(ticketID, m_UserID, name, gender);
			m_GameConnectionHandler.sendMessage(message);
		}
	}
	
	/**
	 * Both values are URL-encoded as UTF-8 for the query string. Every Java platform must support
	 * UTF-8, so the catch is not expected to run; if it did, the request would still go out with
	 * only the parameters appended so far. The reply goes to
	 * manageVerifyInappPurchaseAndroidAndReturn.
	 */
	public void verifyInappPurchaseAndorid(String signedData, String signature) {
		String requestURL = m_WebConnectionHandler.getServerURL() + "account_management.php";
		requestURL += "?cmd=verify_in_app_purchase_android";
		
		try {
			requestURL += "&signed_data=" + (URLEncoder.encode(signedData, "UTF-8"));
			requestURL += "&signature=" + (URLEncoder.encode(signature, "UTF-8"));
		} catch (UnsupportedEncodingException ex) {
			HelperFunctions.logException(ex);
		}
		
		m_WebConnectionHandler.startWebRequestThread(requestURL);
	}
	
	
	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls receive the same
	 * object. The instance still needs initialize before use.
	 */
	public static synchronized ConnectionManager getInstance() {
		if (s_ConnectionManager == null) {
			s_ConnectionManager = new ConnectionManager();
		}
		
		return s_ConnectionManager;
	}
	
	
	/**
	 * Runs on the PING timer thread, outside the instance lock, and on each tick sends a
	 * keep-alive stamped with the current m_UserID.
	 */
	private class PingTask extends TimerTask {

		@Override
		public void run() {
			byte ticketID = GameProtocolBuilder.getNextTicketID();
			GameOutgoingMessage outgoingMessage = GameProtocolBuilder.createKeepAliveMessage(ticketID, m_UserID);
			m_GameConnectionHandler.sendMessage(outgoingMessage);
		}
		
	}
	
}
