/*
 * Holds static final values shared across the app: tile and group limits, preference keys, service
 * identifiers, web-request endpoints, timing intervals, table-list defaults and the protocol
 * version string. All are compile-time constants, so their values are copied into the classes that
 * use them, and changing one means rebuilding those classes.
 */
package wizq.mjtw.system;

public class Constants {

	public final static int INVALID_ID = 0;

	/**
	 * ResourcesRetriever returns this value when a name lookup fails, so callers compare against
	 * it rather than against a literal zero.
	 */
	public final static int INVALID_RESOURCE_ID = 0;

	public final static int MAXIMUM_NUMBER_OF_FLOWER_TILES = 8;
	public final static int MAXIMUM_NUMBER_OF_CLOSED_TILES = 17;
	public final static int MAXIMUM_NUMBER_OF_FORMATTED_GROUPS = 5;

	/**
	 * Derived from the closed-tile limit: 17 - 1 gives 16, so changing
	 * MAXIMUM_NUMBER_OF_CLOSED_TILES moves this value too.
	 */
	public final static int TILE_PER_PLAYER = MAXIMUM_NUMBER_OF_CLOSED_TILES - 1;

	public final static int CLAIM_BANKRUPT_PROTECTION_MONEY_BALANCE = 600;

	public final static String PREFERENCES = "PREFERENCES";
	public final static String RESUME = "RESUME";
	public final static String OPTION_LOCALE = "LOCALE";

	public final static String SERVICE_ID_MAIL = "mail";
	public final static String SERVICE_ID_GAME = "game";
	public final static String SERVICE_ID_SMGT = "smgt";

	public final static String WEB_CONNECTION_SCRIPT_NAME = "account_management.php";
	public final static String WEB_CONNECTION_IS_ENCRYPTED = "0";

	/**
	 * Both server addresses end with WEB_CONNECTION_SCRIPT_NAME and differ only in host prefix, so
	 * renaming the script changes both.
	 */
	public final static String CHECK_VERSION_DEBUG_SERVER_URL = "http://dev." + "mahjong-game.example" + "/"
			+ WEB_CONNECTION_SCRIPT_NAME;
	public final static String CHECK_VERSION_PRODUCTION_SERVER_URL = "http://www." + "mahjong-game.example" + "/"
			+ WEB_CONNECTION_SCRIPT_NAME;

	public final static String DEFAULT_ACCOUNT_TYPE = "2";

	public final static int KEEP_ALIVE_INTERVAL = 15 * 1000;

	public final static int GET_TABLE_LIST_DEFAULT_NUMBER_OF_AVAILABLE_TABLES = 10;
	public final static int GET_TABLE_LIST_DEFAULT_NUMBER_OF_UNAVAILABLE_TABLES = 0;

	/**
	 * 10 * 1000 gives 10000 milliseconds.
	 */
	public final static int SHOW_TABLE_NOTIFICATION_INTERVAL_IN_MS = 10 * 1000;

	public final static int DEFAULT_ACTION_TIME_LIMIT = 8;
	public final static int DEFAULT_NUMBER_OF_ROUND = 1;

	public final static String REPORT_EMAIL = "support@mahjong-game.example";

	public final static String PROTOCOL_VERSION = "MJ_TW_MOBILE_2.11";

}
