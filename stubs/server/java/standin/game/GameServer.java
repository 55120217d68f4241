// Part of the stand-in for the game server (the real one cannot be had): the web side
// (account_management.php), the socket side (protocol frames), accounts, sessions and the lobby,
// profile and billing commands. Everything is kept in memory while it runs.
package standin.game;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server. Every request and every call into {@link Tables} runs holding this object's lock;
 * other threads (table timers) must take it too before touching state.
 */
public final class GameServer {
	static final String PROTOCOL_VERSION = "MJ_TW_MOBILE_2.11";
	static final int INITIAL_GOLD = 5000, DAILY_ALLOWANCE = 1000, BANKRUPT_LIMIT = 600, PROTECTION_AMOUNT = 2000;
	/** Gold of the client's products (BillingManager), named by the number before "g" in their ids. */
	static final List<Integer> PRODUCT_GOLD = List.of(20000, 64000, 114000, 240000, 512000, 1372000);

	public final Tables tables;
	/** GET_SYSTEM_MESSAGE_A's messages. */
	public final List<String> systemMessages = new ArrayList<>(List.of("Welcome to the stand-in game server."));
	private final Map<Integer, Account> m_Accounts = new LinkedHashMap<>();
	private final Map<String, Account> m_ByDevice = new HashMap<>();
	private final Map<Account, Integer> m_SessionIds = new HashMap<>();
	private final List<Session> m_Sessions = new ArrayList<>();
	private final Random m_Random = new Random();
	private final int m_DelayMs = Integer.getInteger("standin.delay.ms", 400);
	private HttpServer m_Http;
	private ServerSocket m_Tcp;
	private int m_NextId = 1001;

	private GameServer() {
		tables = new Tables(this);
	}

	/** Starts both sides on 127.0.0.1; a port of 0 takes a free one. */
	public static GameServer start(int httpPort, int tcpPort) throws IOException {
		GameServer l_Server = new GameServer();
		InetAddress l_Local = InetAddress.getLoopbackAddress();
		l_Server.m_Tcp = new ServerSocket(tcpPort, 50, l_Local);
		l_Server.m_Http = HttpServer.create(new InetSocketAddress(l_Local, httpPort), 0);
		l_Server.m_Http.createContext("/account_management.php", l_Server::web);
		l_Server.m_Http.start();
		Thread l_Accept = new Thread(l_Server::accept, "standin-accept");
		l_Accept.setDaemon(true);
		l_Accept.start();
		return l_Server;
	}

	public static void main(String[] args) throws IOException {
		GameServer l_Server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.http.port", 8080),
				args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("standin.tcp.port", 8090));
		System.out.println("game server stand-in: -Dmjtw.server.url=" + l_Server.baseUrl() + "account_management.php (socket port "
				+ l_Server.tcpPort() + ")");
	}

	public void stop() {
		m_Http.stop(0);
		try {
			m_Tcp.close();
		} catch (IOException e) {
		}
		for (Session l_Session : sessions())
			l_Session.close();
		synchronized (this) {
			tables.stop();
		}
	}

	public int httpPort() {
		return m_Http.getAddress().getPort();
	}

	public int tcpPort() {
		return m_Tcp.getLocalPort();
	}

	/** What check_version answers, e.g. "http://127.0.0.1:8080/". */
	public String baseUrl() {
		return "http://127.0.0.1:" + httpPort() + "/";
	}

	public int delayMs() {
		return m_DelayMs;
	}

	public synchronized Account account(int id) {
		return m_Accounts.get(id);
	}

	/** Registers a computer player (no device id). */
	public synchronized Account newBot(String name, int gender, int gold) {
		Account l_Bot = newAccount(null);
		l_Bot.name = name;
		l_Bot.gender = gender;
		l_Bot.gold = gold;
		return l_Bot;
	}

	/** The online session of an account, null if it has none. */
	public synchronized Session session(Account a) {
		for (int i = m_Sessions.size() - 1; i >= 0; i--)
			if (m_Sessions.get(i).account() == a)
				return m_Sessions.get(i);
		return null;
	}

	/** Sends to the account if it is online. */
	public synchronized void send(Account a, Out o) {
		Session l_Session = session(a);
		if (l_Session != null)
			l_Session.send(o);
	}

	public synchronized List<Session> sessions() {
		return new ArrayList<>(m_Sessions);
	}

	Account newAccount(String deviceId) {
		Account l_Account = new Account(m_NextId++, deviceId);
		m_Accounts.put(l_Account.id, l_Account);
		return l_Account;
	}

	private void accept() {
		try {
			while (true) {
				Socket l_Socket = m_Tcp.accept();
				synchronized (this) {
					m_Sessions.add(new Session(this, l_Socket));
				}
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	synchronized void onDisconnect(Session s) {
		m_Sessions.remove(s);
		tables.onDisconnect(s);
	}

	// ---------------------------------------------------------------- web side (protocol §1)

	private void web(HttpExchange exchange) throws IOException {
		Map<String, String> l_Query = new HashMap<>();
		String l_Raw = exchange.getRequestURI().getRawQuery();
		for (String l_Pair : l_Raw == null ? new String[0] : l_Raw.split("&")) {
			int l_Eq = l_Pair.indexOf('=');
			if (l_Eq > 0)
				l_Query.put(l_Pair.substring(0, l_Eq), URLDecoder.decode(l_Pair.substring(l_Eq + 1), StandardCharsets.UTF_8));
		}
		String l_Cmd = l_Query.getOrDefault("cmd", "");
		StringBuilder l_Data = new StringBuilder();
		int l_Rc;
		synchronized (this) {
			l_Rc = webCommand(l_Cmd, l_Query, l_Data);
		}
		byte[] l_Body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response command=\"" + l_Cmd.replaceAll("[^a-z_]", "")
				+ "\" return_code=\"" + l_Rc + "\">" + l_Data + "</response>").getBytes(StandardCharsets.UTF_8);
		try {
			Thread.sleep(m_DelayMs);
		} catch (InterruptedException e) {
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, l_Body.length);
		try (OutputStream l_Out = exchange.getResponseBody()) {
			l_Out.write(l_Body);
		}
	}

	/** Runs one web command; appends the reply's elements and returns its return_code (system Enums.ReturnCode). */
	private int webCommand(String cmd, Map<String, String> q, StringBuilder data) {
		switch (cmd) {
		case "check_version":
			if (!PROTOCOL_VERSION.equals(q.get("protocol_version")))
				return 1;
			data.append("<server>").append(baseUrl()).append("</server>");
			return 0;
		case "get_user_and_server_list_with_device_id": {
			String l_Device = q.get("device_id");
			if (l_Device == null || l_Device.isBlank())
				return 2;
			Account l_Account = m_ByDevice.computeIfAbsent(l_Device, this::newAccount);
			int l_SessionId = 1 + m_Random.nextInt(Integer.MAX_VALUE - 1);
			m_SessionIds.put(l_Account, l_SessionId);
			data.append("<user_id>").append(l_Account.id).append("</user_id><device_id>").append(xml(l_Device))
					.append("</device_id><session_id>").append(l_SessionId).append("</session_id><servers><server><name>stand-in</name>")
					.append("<address>127.0.0.1</address><port>").append(tcpPort()).append("</port><capacity>1000</capacity>")
					.append("<no_of_current_user>").append(onlineCount()).append("</no_of_current_user><priority>1</priority>")
					.append("<network_interface>1</network_interface></server></servers>");
			return 0;
		}
		case "generate_android_payment_nonce": {
			Account l_Account = m_ByDevice.get(q.get("device_id"));
			if (l_Account == null)
				return 2;
			long l_Nonce = m_Random.nextLong() & Long.MAX_VALUE;
			l_Account.nonces.add(l_Nonce);
			data.append("<nonce>").append(l_Nonce).append("</nonce>");
			return 0;
		}
		case "consume_android_payment_nonce_on_failure":
			for (Account l_Account : m_Accounts.values())
				l_Account.nonces.remove(parseLong(q.get("nonce")));
			return 0;
		case "verify_in_app_purchase_android":
			return verifyPurchase(q.get("signed_data"), q.get("signature"), data);
		default:
			return 5;
		}
	}

	/**
	 * Market signed data: {"nonce":N,"orders":[{"notificationId":…,"productId":…,"purchaseState":0,…},…]}.
	 * The nonce must be one this server issued and not yet used; each purchased order credits its
	 * product's gold to the nonce's owner. The signature cannot be checked without the Market's key;
	 * it must be present.
	 */
	private int verifyPurchase(String signedData, String signature, StringBuilder data) {
		if (signedData == null || signature == null || signature.isEmpty())
			return 4;
		Matcher l_Nonce = Pattern.compile("\"nonce\"\\s*:\\s*(-?\\d+)").matcher(signedData);
		Long l_Value = l_Nonce.find() ? parseLong(l_Nonce.group(1)) : null;
		Account l_Owner = null;
		for (Account l_Account : m_Accounts.values())
			if (l_Account.nonces.remove(l_Value))
				l_Owner = l_Account;
		if (l_Owner == null)
			return 4;
		String l_NotificationId = "";
		Matcher l_Order = Pattern.compile("\\{[^{}]*\\}").matcher(signedData);
		while (l_Order.find()) {
			String l_Text = l_Order.group();
			String l_Product = field(l_Text, "productId"), l_Notification = field(l_Text, "notificationId");
			Matcher l_Gold = Pattern.compile("\\.(\\d+)g$").matcher(l_Product);
			if (l_Gold.find() && PRODUCT_GOLD.contains(Integer.parseInt(l_Gold.group(1))) && "0".equals(field(l_Text, "purchaseState")))
				l_Owner.gold += Integer.parseInt(l_Gold.group(1));
			if (l_NotificationId.isEmpty())
				l_NotificationId = l_Notification;
		}
		data.append("<nonce>").append(l_Value).append("</nonce><notification_id>").append(xml(l_NotificationId)).append("</notification_id>");
		return 0;
	}

	private static String field(String json, String name) {
		Matcher l_M = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
		return l_M.find() ? l_M.group(1).trim() : "";
	}

	private static Long parseLong(String s) {
		try {
			return Long.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- socket side (protocol §3)

	/** Accounts logged in on a socket now. */
	private int onlineCount() {
		java.util.Set<Account> l_Online = new java.util.HashSet<>();
		for (Session l_Session : m_Sessions)
			if (l_Session.account() != null)
				l_Online.add(l_Session.account());
		return l_Online.size();
	}

	/** One request from a client; runs holding the lock. */
	void handle(Session s, int command, In in) {
		Account l_Me = s.account();
		if (command == 0x0011) { // CONNECT_Q
			String l_Version = in.ascii();
			Account l_Account = m_Accounts.get(in.i32());
			int l_SessionId = in.i32();
			if (!PROTOCOL_VERSION.equals(l_Version) || l_Account == null || !Integer.valueOf(l_SessionId).equals(m_SessionIds.get(l_Account))) {
				s.send(Out.answer(0x0012, 1, 0));
				return;
			}
			s.m_Account = l_Account;
			l_Account.lastLogin = (int) (System.currentTimeMillis() / 1000);
			s.send(Out.answer(0x0012).i32(l_Account.id).i32(l_SessionId).bool(l_Account.name != null));
			return;
		}
		if (l_Me == null)
			return; // nothing before the logical connect
		switch (command) {
		case 0x6F71: // KEEP_ALIVE_Q
			s.send(Out.answer(0x6F72));
			break;
		case 0x0161: { // INITIALIZE_ACCOUNT_Q
			String l_Name = in.str();
			int l_Gender = in.i16();
			boolean l_Ok = l_Me.name == null && validName(l_Name) && (l_Gender == 1 || l_Gender == 2);
			if (l_Ok) {
				l_Me.name = l_Name;
				l_Me.gender = l_Gender;
				l_Me.gold = INITIAL_GOLD;
			}
			s.send(Out.answer(0x0162, l_Ok ? 0 : 1, 0));
			break;
		}
		case 0x00B1: // GET_SELF_PROFILE_Q
			profile(Out.answer(0x00B2), l_Me, s);
			break;
		case 0x0181: { // GET_USER_PROFILE_Q
			List<Account> l_Found = new ArrayList<>();
			for (int n = in.i32(); n > 0; n--) {
				Account l_Account = m_Accounts.get(in.i32());
				if (l_Account != null)
					l_Found.add(l_Account);
			}
			Out l_Out = Out.answer(0x0182).i32(l_Found.size());
			for (Account l_Account : l_Found)
				profile(l_Out, l_Account, null);
			s.send(l_Out);
			break;
		}
		case 0x02B1: { // GET_LOGIN_SUMMARY_Q: the first one of a day credits the daily allowance
			int l_Allowance = 0;
			if (!LocalDate.now().equals(l_Me.allowanceDay)) {
				l_Me.allowanceDay = LocalDate.now();
				l_Allowance = DAILY_ALLOWANCE;
				l_Me.gold += l_Allowance;
			}
			s.send(Out.answer(0x02B2).i32(l_Allowance).bool(false).i32(0).i32(0));
			break;
		}
		case 0x0331: // GET_CURRENT_TABLE_Q
			s.send(Out.answer(0x0332).i32(tables.currentTableId(l_Me)));
			break;
		case 0x0091: // GET_CCU_Q
			s.send(Out.answer(0x0092).i32(onlineCount()));
			break;
		case 0x0241: { // GET_SYSTEM_MESSAGE_Q
			Out l_Out = Out.answer(0x0242).i32(systemMessages.size());
			for (String l_Message : systemMessages)
				l_Out.str(l_Message);
			s.send(l_Out);
			break;
		}
		case 0x0111: { // GET_TABLE_LIST_Q
			Out l_Out = Out.answer(0x0112);
			tables.writeTableList(l_Out, in.i16(), in.i32(), in.i32());
			s.send(l_Out);
			break;
		}
		case 0x0361: { // CLAIM_BANKRUPT_PROTECTION_Q
			boolean l_Protected = l_Me.gold < BANKRUPT_LIMIT;
			if (l_Protected) {
				l_Me.timesBankrupted++;
				l_Me.timesProtected++;
				l_Me.gold += PROTECTION_AMOUNT;
			}
			s.send(Out.answer(0x0362).bool(l_Protected).i32(l_Me.timesBankrupted).i32(l_Me.timesProtected).i32(l_Protected ? PROTECTION_AMOUNT : 0));
			break;
		}
		case 0x0151: // GET_ACCOUNT_BALANCE_Q
			s.send(Out.answer(0x0152).i32(l_Me.gold));
			break;
		case 0x0391: { // UPDATE_USER_INFO_Q
			String l_Name = in.str();
			int l_Gender = in.i16();
			if (validName(l_Name) && (l_Gender == 1 || l_Gender == 2)) {
				l_Me.name = l_Name;
				l_Me.gender = l_Gender;
				s.send(Out.answer(0x0392).str(l_Name).i16(l_Gender));
			}
			else
				s.send(Out.answer(0x0392, 1, 0));
			break;
		}
		case 0x02F1: // GET_USER_MONEY_RANK_Q
			moneyRank(s, 0x02F2, in.i32(), in.i32());
			break;
		case 0x0301: { // GET_SELF_MONEY_RANK_Q: the page holding me
			int l_Capacity = Math.max(1, in.i32());
			moneyRank(s, 0x0302, rankList().indexOf(l_Me) / l_Capacity + 1, l_Capacity);
			break;
		}
		case 0x02A1: // GET_USER_GAME_STAT_Q
			gameStat(s, m_Accounts.get(in.i32()));
			break;
		default:
			if (!tables.handle(s, command, in))
				System.err.println("game server stand-in: unhandled command 0x" + Integer.toHexString(command));
		}
	}

	private static boolean validName(String name) {
		int l_Length = name.trim().codePointCount(0, name.trim().length());
		return l_Length >= 2 && l_Length <= 12;
	}

	/** Appends a Profile (protocol §3.0.1) and sends it if a session is given. */
	private static void profile(Out o, Account a, Session s) {
		o.i32(a.id).ascii(a.deviceId == null ? "" : a.deviceId).str(a.name == null ? "" : a.name).i16(a.gender).i16(a.userType)
				.i32(a.rating).i32(a.lastLogin).i32(a.gold);
		if (s != null)
			s.send(o);
	}

	/** Users (not computer players) with a name, richest first. */
	private List<Account> rankList() {
		List<Account> l_List = new ArrayList<>();
		for (Account l_Account : m_Accounts.values())
			if (!l_Account.isBot() && l_Account.name != null)
				l_List.add(l_Account);
		l_List.sort((a, b) -> a.gold != b.gold ? Integer.compare(b.gold, a.gold) : Integer.compare(a.id, b.id));
		return l_List;
	}

	private void moneyRank(Session s, int answer, int page, int capacity) {
		List<Account> l_List = rankList();
		capacity = Math.max(1, capacity);
		int l_Total = Math.max(1, (l_List.size() + capacity - 1) / capacity);
		page = Math.min(Math.max(page, 1), l_Total);
		int l_From = (page - 1) * capacity, l_To = Math.min(l_List.size(), l_From + capacity);
		Out l_Out = Out.answer(answer).i32(page).i32(l_Total).i32(l_To - l_From);
		for (int i = l_From; i < l_To; i++)
			l_Out.i32(l_List.get(i).id).i32(i + 1).i32(l_List.get(i).gold);
		s.send(l_Out);
	}

	private void gameStat(Session s, Account a) {
		if (a == null) {
			s.send(Out.answer(0x02A2, 1, 0));
			return;
		}
		Out l_Out = Out.answer(0x02A2).i32(a.id).i32(1).i16(1).i32(a.gamesPlayed);
		for (int l_Rank : a.rank)
			l_Out.i32(l_Rank);
		l_Out.i32(a.bankrupted).i32(a.gamesLeft).i32(a.roundsPlayed).i32(a.wins).i32(a.losses)
				.i32(a.wins == 0 ? 0 : a.winPoints / a.wins).i32(a.losses == 0 ? 0 : a.lossPoints / a.losses)
				.i32(a.listens).i32(a.handsOpened).i32(a.scoreSets.size());
		for (Map.Entry<Integer, Integer> l_Set : a.scoreSets.entrySet())
			l_Out.i16(l_Set.getKey()).i32(l_Set.getValue()).i32(0).i32(0);
		s.send(l_Out);
	}
}
