/*
 * Builds the outgoing request messages of the game protocol, one static factory per command. Each
 * factory calls createEmptyMessage to get a message addressed to a named service ("smgt", "game"
 * or "mail") from the user and ticket, then appends the command's fields. The order of those
 * appends is the body layout of the message. getNextTicketID hands out ticket bytes from a counter
 * shared by all callers. Only the connect and initialize-account factories check their input and
 * return null on failure; every other factory builds its message unconditionally.
 */
package wizq.mjtw.com.gameConnection;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import wizq.mjtw.datamodel.Enums.GameMode;
import wizq.mjtw.datamodel.Enums.Gender;
import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.TileID;
import wizq.utils.gameConnection.GameConnectionAddress;
import wizq.utils.gameConnection.GameOutgoingMessage;
import wizq.utils.tools.HelperFunctions;
import wizq.utils.tools.UtilsConstants;

public class GameProtocolBuilder 
{
	//***********************************************************************************
	//Data Members
	private static AtomicInteger s_NextTicketID = new AtomicInteger( 0 );
	
	//***********************************************************************************
	//Static Functions
	public static byte getNextTicketID()
	{
		// The mask keeps the low 8 bits, so tickets cycle through 256 values: counter 255 gives
		// (byte)255 = -1 and counter 256 gives 0. The int counter wrapping from Integer.MAX_VALUE
		// (low bits 255) to Integer.MIN_VALUE (low bits 0) continues the same cycle without a
		// jump.
		return (byte)(s_NextTicketID.getAndIncrement() & 0xFF);
	}
	
	//***********************************************************************************
	//Public Functions
	public static GameOutgoingMessage createLogicalConnectMessage( byte ticketID, int userID, int sessionID )
	{
		GameOutgoingMessage message = null;
		// The result stays null unless both IDs pass isValidID, so callers must null-check before
		// sending.
		if( HelperFunctions.isValidID( userID ) && HelperFunctions.isValidID( sessionID ) )
		{
			// Goes to the "smgt" service rather than "game". The body is a fixed ASCII client
			// identifier, then the user ID, then the session ID, in that order.
			message = createEmptyMessage( "smgt", userID, ticketID, Enums.CommandBytes.CONNECT_Q );
			message.appendASCIIString( "MJ_TW_MOBILE_2.11" );
			message.appendInt( userID );
			message.appendInt( sessionID );
		}
		
		return message;
	}
	
	public static GameOutgoingMessage createInitializeAccountMessage( byte ticketID, int userID, String accountNickname, short accountAvatarID )
	{
		GameOutgoingMessage message = null;
		// Returns null when the nickname is null or empty, or when the avatar ID fails isValidID.
		if( !HelperFunctions.isNullOrEmptyString( accountNickname ) && HelperFunctions.isValidID( accountAvatarID ) )
		{
			message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.INITIALIZE_ACCOUNT_Q );
			// The nickname is written as UTF-8, unlike the ASCII string in the connect message,
			// and the avatar short follows it.
			message.appendUTF8String( accountNickname );
			message.appendShort( accountAvatarID );
		}
		
		return message;
	}
	
	public static GameOutgoingMessage createGetSelfProfileMessage( byte ticketID, int userID )
	{
		return createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.GET_SELF_PROFILE_Q );
	}
	
	public static GameOutgoingMessage createGetUserProfileMessage( byte ticketID, int userID, ArrayList<Integer> targetUserIDList )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.GET_USER_PROFILE_Q );
		
		// A count prefix comes first, then each ID as an int. An empty list sends count 0 and no
		// IDs. A null list throws NullPointerException at size(), and a null element throws one
		// when it is unboxed.
		message.appendInt( targetUserIDList.size() );
		for( Integer targetUserID : targetUserIDList )
		{
			message.appendInt( targetUserID );
		}
		return message;
	}
	
	public static GameOutgoingMessage createGetAccountBalanceMessage( byte ticketID, int userID )
	{
		return createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.GET_ACCOUNT_BALANCE_Q );
	}
	
	public static GameOutgoingMessage createGetUserGameStatMessage( byte ticketID, int userID, int targetUserID )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.GET_USER_GAME_STAT_Q );
		message.appendInt( targetUserID );
		
		return message;
	}
	
	public static GameOutgoingMessage createGetUserMoneyRankMessage( byte ticketID, int userID, int requestingPage, int pageCapacity )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.GET_USER_MONEY_RANK_Q );
		// The page index comes before the page size; swapping these two appends changes the body
		// layout.
		message.appendInt( requestingPage );
		message.appendInt( pageCapacity );
		
		return message;
	}
	
	public static GameOutgoingMessage createGetSelfMoneyRankMessage( byte ticketID, int userID, int pageCapacity )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.GET_SELF_MONEY_RANK_Q );
		message.appendInt( pageCapacity );
		
		return message;
	}
	
	public static GameOutgoingMessage createGetLoginSummaryMessage( byte ticketID, int userID )
	{
		return createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.GET_LOGIN_SUMMARY_Q );
	}
	
	public static GameOutgoingMessage createGetCurrentTableMessage( byte ticketID, int userID )
	{
		return createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.GET_CURRENT_TABLE_Q );
	}
	
	public static GameOutgoingMessage createGetTableListMessage( byte ticketID, int userID, GameMode gameMode, int availablePageCapacity, int unavailablePageCapacity )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.GET_TABLE_LIST_Q );
		// The game mode is sent as its short value, followed by the page sizes for available and
		// unavailable tables.
		message.appendShort( gameMode.getValue() );
		message.appendInt( availablePageCapacity );
		message.appendInt( unavailablePageCapacity );
		
		return message;
	}
	
	public static GameOutgoingMessage createPlayNowMessage( byte ticketID, int userID, GameMode gameMode, int tablePricingIndex, int numberOfRounds )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.PLAY_NOW_Q );
		// The game mode short is followed by the pricing index and the round count, both as ints.
		message.appendShort( gameMode.getValue() );
		message.appendInt( tablePricingIndex );
		message.appendInt( numberOfRounds );
		
		return message;
	}
	
	public static GameOutgoingMessage createEnterTableMessage( byte ticketID, int userID, int tableID )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.ENTER_TABLE_Q );
		message.appendInt( tableID );
		
		return message;
	}
	public static GameOutgoingMessage createGetTileActionHistoryMessage( byte ticketID, int userID, int tableID, int roundID )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.GET_TILE_ACTION_HISTORY_Q );
		message.appendInt( tableID );
		message.appendInt( roundID );
		// Two constant shorts always follow the table and round IDs; callers cannot vary them.
		message.appendShort( (short)0 );
		message.appendShort( (short)300 );
		
		return message;
	}
	
	public static GameOutgoingMessage createClaimBankruptProtectionMessage( byte ticketID, int userID )
	{
		return createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.CLAIM_BANKRUPT_PROTECTION_Q );
	}

	public static GameOutgoingMessage createLeaveTableMessage( byte ticketID, int userID, int tableID )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.LEAVE_TABLE_Q );
		message.appendInt( tableID );
		
		return message;
	}
	
	public static GameOutgoingMessage createPenaltyLeaveTableMessage( byte ticketID, int userID, int tableID )
	{
		GameOutgoingMessage message = null;
		// Same body layout as createLeaveTableMessage; only the command byte differs.
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.PENALTY_LEAVE_TABLE_Q );
		message.appendInt( tableID );
		
		return message;
	}
	
	public static GameOutgoingMessage createSetPreparedMessage( byte ticketID, int userID, int tableID )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.SET_PREPARED_Q );
		message.appendInt( tableID );
		
		return message;
	}
	
	public static GameOutgoingMessage createGetTableSettingsMessage( byte ticketID, int userID, int tableID )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.GET_TABLE_SETTINGS_Q );
		message.appendInt( tableID );
		
		return message;
	}
	
	public static GameOutgoingMessage createGetTableUsersMessage( byte ticketID, int userID, int tableID )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.GET_TABLE_USERS_Q );
		message.appendInt( tableID );
		
		return message;
	}

	public static GameOutgoingMessage createGetGameDataCompletedMessage( byte ticketID, int userID, int tableID )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.GET_GAME_DATA_COMPLETED_Q );
		message.appendInt( tableID );
		
		return message;
	}
	
	public static GameOutgoingMessage createKeepAliveMessage( byte ticketID, int userID )
	{
		return createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.KEEP_ALIVE_Q );
	}
	
	public static GameOutgoingMessage createGetRoundHistoryMessage( byte ticketID, int userID, int tableID )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.GET_ROUND_HISTORY_Q );
		message.appendInt( tableID );
		
		return message;
	}
	
	public static GameOutgoingMessage createStartGameWithFakePlayersMessage( byte ticketID, int userID, int tableID )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.START_GAME_WITH_FAKE_PLAYERS_Q );
		message.appendInt( tableID );
		
		return message;
	}
	
	public static GameOutgoingMessage createSubmitTileActionMessage( byte ticketID, int userID, int tableID, int roundID, short actionMoveNumber, MahjongAction action )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.SUBMIT_TILE_ACTION_Q );
		message.appendInt( tableID );
		message.appendInt( roundID );
		message.appendShort( actionMoveNumber );
		message.appendShort( action.getValue() );
		// Writes a zero tile count, so the body matches the list overload called with an empty
		// list.
		message.appendInt( 0 );		//Number of additional tiles
		
		return message;
	}
	
	public static GameOutgoingMessage createUpdateUserInfoMessage( byte ticketID, int userID, String nickname, Gender gender )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.UPDATE_USER_INFO_Q );
		// Unlike createInitializeAccountMessage, nothing is checked here. A null gender throws
		// NullPointerException at getValue().
		message.appendUTF8String( nickname );
		message.appendShort( gender.getValue() );
		
		return message;
	}
	
	public static GameOutgoingMessage createGetCCUMessage( byte ticketID, int userID )
	{
		// Sent to "smgt" like the connect message, with an empty body.
		return createEmptyMessage( "smgt", userID, ticketID, Enums.CommandBytes.GET_CCU_Q );
	}
	
	public static GameOutgoingMessage createSubmitTileActionMessage( byte ticketID, int userID, int tableID, int roundID, short actionMoveNumber, MahjongAction action, ArrayList<TileID> tileIDList )
	{
		GameOutgoingMessage message = null;
		message = createEmptyMessage( "game", userID, ticketID, Enums.CommandBytes.SUBMIT_TILE_ACTION_Q );
		message.appendInt( tableID );
		message.appendInt( roundID );
		message.appendShort( actionMoveNumber );
		message.appendShort( action.getValue() );

		// The tile count is written as an int, then each tile as its short value. For example, two
		// tiles give count 2 followed by two shorts.
		message.appendInt( tileIDList.size() );
		for( TileID tileID : tileIDList )
		{
			message.appendShort( tileID.getValue() );
		}
		
		return message;
	}
	
	public static GameOutgoingMessage createGetSystemMessageMessage( byte ticketID, int userID )
	{
		// The only factory that addresses the "mail" service; the body is empty.
		return createEmptyMessage( "mail", userID, ticketID, Enums.CommandBytes.GET_SYSTEM_MESSAGE_Q );
	}
	//***********************************************************************************
	//Private Functions
	private static GameOutgoingMessage createEmptyMessage( String toServiceID, int userID, byte ticketID, Enums.CommandBytes commandID )
	{
		// Every factory builds through here, so all messages share this addressing. Anything
		// appended after the return forms the command body.
		GameConnectionAddress toAddress = createToAddress( toServiceID );
		GameConnectionAddress fromAddress = createFromAddress( userID, ticketID );
	
		return new GameOutgoingMessage( toAddress, fromAddress, commandID.getValue() );
	}
	
	private static GameConnectionAddress createToAddress( String toServiceID )
	{
		// The destination uses the fixed server ID constant, the named service, ticket 0 and the
		// flag true.
		return new GameConnectionAddress( UtilsConstants.DUMMY_SERVER_ID, toServiceID, (byte)0, true );
	}
	
	private static GameConnectionAddress createFromAddress( int userID, byte ticketID )
	{
		// The source carries the user ID and the caller's ticket with the flag false, so the
		// ticket travels only in the source address.
		return new GameConnectionAddress( UtilsConstants.DUMMY_SERVER_ID, userID, ticketID, false );
	}
}
