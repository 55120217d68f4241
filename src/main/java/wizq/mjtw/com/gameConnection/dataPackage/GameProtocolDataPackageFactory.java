/*
 * Turns a server message into a typed data package. createProtocolDataPackage reads the command
 * code, picks one parser for it, and that parser takes fields from the message in a fixed order
 * through readNext* calls, so each read sequence must match the sender's byte layout exactly. The
 * parsers keep no state of their own; the only thing they share is the message's read position.
 * Some parsers reuse others: tile-action history reads each entry with the live tile-action
 * parser, the profile list repeats the single-profile parser, and round history reuses the
 * start-round layout. An unrecognised command gets a plain GameProtocolDataPackage, and its body
 * is not read.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

import java.util.ArrayList;
import java.util.Hashtable;

import wizq.mjtw.com.gameConnection.Enums.CommandBytes;
import wizq.mjtw.datamodel.Enums.GameMode;
import wizq.mjtw.datamodel.Enums.Gender;
import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.RoundResult;
import wizq.mjtw.datamodel.Enums.RoundResultUserType;
import wizq.mjtw.datamodel.Enums.SeatID;
import wizq.mjtw.datamodel.Enums.SetID;
import wizq.mjtw.datamodel.Enums.TableState;
import wizq.mjtw.datamodel.Enums.TileGroupFormationType;
import wizq.mjtw.datamodel.Enums.TileID;
import wizq.mjtw.datamodel.Enums.UserType;
import wizq.mjtw.datamodel.GameResultUser;
import wizq.mjtw.datamodel.RoundResultUser;
import wizq.utils.gameConnection.GameIncomingMessage;

/**
 * Stateless factory made only of static methods; the single public entry point is
 * createProtocolDataPackage, and every parser is private to it.
 */
public class GameProtocolDataPackageFactory {
	/**
	 * Dispatches on the command code. Each branch returns a different GameProtocolDataPackage
	 * subtype, so callers must check or cast the result to use its fields.
	 */
	public static GameProtocolDataPackage createProtocolDataPackage(GameIncomingMessage message){
		GameProtocolDataPackage dataPackage;
		// The raw command bytes are mapped to a CommandBytes constant. Any value without its own
		// case below falls to the default branch.
		switch (CommandBytes.parseShort(message.getRawCommandBytes())) {
			case CONNECT_A:	
				dataPackage = GameProtocolDataPackageFactory.parseConnectDataPackage(message);
				break;
			case GET_CCU_A:
				dataPackage = GameProtocolDataPackageFactory.parseGetNumberOfConcurrentUsersDataPackage(message);
				break;
			case GET_SELF_PROFILE_A:
				dataPackage = GameProtocolDataPackageFactory.parseUserInfoDataPackage(message);
				break;				
			// Two commands share one layout, a single table id, so both produce a
			// TableEntryDataPackage.
			case PLAY_NOW_A:
			case GET_CURRENT_TABLE_A:
				dataPackage = GameProtocolDataPackageFactory.parseTableEntryDataPackage(message);
				break;
			case GET_TABLE_SETTINGS_A:
				dataPackage = GameProtocolDataPackageFactory.parseTableSettingsDataPackage(message);
				break;
			case GET_TABLE_USERS_A:
				dataPackage = GameProtocolDataPackageFactory.parseTableUserListDataPackage(message);
				break;				
			case TABLE_USER_ADDED_P:
				dataPackage = GameProtocolDataPackageFactory.parseTableUserDataPackage(message);
				break;	
			case GET_TABLE_LIST_A:
				dataPackage = GameProtocolDataPackageFactory.parseGetTableListDataPackage(message);
				break;
			case TABLE_USER_REMOVED_P:
				dataPackage = GameProtocolDataPackageFactory.parseUserIDDataPackage(message);
				break;
			case GET_ACCOUNT_BALANCE_A:
				dataPackage = GameProtocolDataPackageFactory.parseGetAccountBalanceDataPackage(message);
				break;
			case GET_USER_PROFILE_A:
				dataPackage = GameProtocolDataPackageFactory.parseUserInfoListDataPackage(message);
				break;				
			case SUBMIT_TILE_ACTION_P:
				dataPackage = GameProtocolDataPackageFactory.parseSubmitTileActionPushDataPackage(message);
				break;				
			// Game start and round start share the round-start layout. Both yield a
			// StartRoundDataPackage.
			case START_GAME_P:
			case START_ROUND_P:
				dataPackage = GameProtocolDataPackageFactory.parseStartRoundDataPackage(message);
				break;				
			case ROUND_RESULT_P:
				dataPackage = GameProtocolDataPackageFactory.parseRoundResultPushDataPackage(message);
				break;				
			case GAME_RESULT_P:
				dataPackage = GameProtocolDataPackageFactory.parseGameResultPushDataPackage(message);
				break;
			case GET_SYSTEM_MESSAGE_A:
			case GET_SYSTEM_MESSAGE_P:
				dataPackage = GameProtocolDataPackageFactory.parseGetSystemMessageDataPackage(message);
				break;	
			case GET_USER_GAME_STAT_A:
				dataPackage = GameProtocolDataPackageFactory.parseGetUserGameStatDataPackage(message);
				break;				
			case GET_LOGIN_SUMMARY_A:
				dataPackage = GameProtocolDataPackageFactory.parseGetLoginSummaryDataPackage(message);
				break;				
			case GET_USER_MONEY_RANK_A:
			case GET_SELF_MONEY_RANK_A:
				dataPackage = GameProtocolDataPackageFactory.parseGetUserMoneyRankDataPackage(message);
				break;				
			// Round history is sent in the same layout as a round start, so it is decoded as a
			// StartRoundDataPackage and not as a separate type.
			case GET_ROUND_HISTORY_A:
				dataPackage = GameProtocolDataPackageFactory.parseStartRoundDataPackage(message);
				break;				
			case GET_TILE_ACTION_HISTORY_A:
				dataPackage = GameProtocolDataPackageFactory.parseGetTileActionHistoryDataPackage(message);
				break;	
			case CLAIM_BANKRUPT_PROTECTION_A:
				dataPackage = GameProtocolDataPackageFactory.parseClaimBankruptProtectionDataPackage(message);
				break;
			case UPDATE_USER_INFO_A:
				dataPackage = GameProtocolDataPackageFactory.parseUpdateUserInfoDataPackage(message);
				break;
			// Unknown codes read nothing from the message and return an empty base package.
			default:
				dataPackage = new GameProtocolDataPackage();
		}
        return dataPackage;
	}

	private static GetNumberOfConcurrentUsersDataPackage parseGetNumberOfConcurrentUsersDataPackage(GameIncomingMessage message){
    	int numberOfConcurrentUsers = message.readNextInt();
    	return new GetNumberOfConcurrentUsersDataPackage(numberOfConcurrentUsers);
	}
		
	/**
	 * Layout is user id, session id, then an initialised flag, read in that order.
	 */
	private static ConnectDataPackage parseConnectDataPackage(GameIncomingMessage message){
		int userID = message.readNextInt();
		int sessionID = message.readNextInt();
		boolean isInitialized = message.readNextBoolean();
		return new ConnectDataPackage(userID, sessionID, isInitialized);
	}
	
	/**
	 * A UTF name followed by a gender code given as a short.
	 */
	private static UpdateUserInfoDataPackage parseUpdateUserInfoDataPackage(GameIncomingMessage message){
		String name = message.readNextUTFString();
		Gender gender = Gender.parseShort(message.readNextShort());
		return new UpdateUserInfoDataPackage(name, gender);
	}
	
	private static GetSystemMessageDataPackage parseGetSystemMessageDataPackage(GameIncomingMessage message){		
		ArrayList<String> systemMessageList = new ArrayList<String>();
    	// Count-prefixed list of UTF strings. A count of zero or less skips the loop and gives an
    	// empty list.
    	int numberOfMessages = message.readNextInt();
    	for (int i =0;i<numberOfMessages;i++){
    		String systemMessage = message.readNextUTFString();
    		systemMessageList.add(systemMessage);
    	}
    	return new GetSystemMessageDataPackage(systemMessageList);
	}

	
	private static GameResultPushDataPackage parseGameResultPushDataPackage(GameIncomingMessage message){

		// No count prefix here: exactly four player blocks always follow the table id, one per
		// seat.
		ArrayList<GameResultUser> gameResultUserList = new ArrayList<GameResultUser>(); 
		int tableID = message.readNextInt();
		for (int i = 0;i<4;i++){
			int userID = message.readNextInt();
			boolean hasLeft = message.readNextBoolean();
			short gameResult = message.readNextShort();
			int rank = message.readNextInt();
			int startingGold = message.readNextInt();
			int goldDelta = message.readNextInt();
			// two further values are skipped
			message.readNextInt();
			message.readNextInt();
			// The bonus comes only after the two skipped ints, so removing those reads would shift
			// bonusMoney onto the wrong field.
			int bonusMoney = message.readNextInt();
			// The constructor order differs from the read order. Rank is read before the gold
			// values but is passed after goldDelta, so match arguments by name.
			GameResultUser gameResultUser = new GameResultUser(userID, hasLeft, startingGold, goldDelta, rank, bonusMoney, gameResult);
			gameResultUserList.add(gameResultUser);
		}
		return new GameResultPushDataPackage(tableID, gameResultUserList);
	}
	
	private static GetAccountBalanceDataPackage parseGetAccountBalanceDataPackage(GameIncomingMessage message){
		int gameMoney = message.readNextInt();
		return new GetAccountBalanceDataPackage(gameMoney);
	}
	
	private static GetLoginSummaryDataPackage parseGetLoginSummaryDataPackage(GameIncomingMessage message){
		// Allowance, SNS flag, SNS allowance, then one trailing int that is read only to move past
		// it.
		int allowance = message.readNextInt();
		boolean hasSNSAllowance = message.readNextBoolean();
		int snsAllowance = message.readNextInt();
		message.readNextInt(); //not used
		return new GetLoginSummaryDataPackage(allowance, hasSNSAllowance, snsAllowance);
	}
	
	private static GameProtocolDataPackage parseGetTableListDataPackage(GameIncomingMessage message){
		GetTableListDataPackage resultPackage = new GetTableListDataPackage();
		// Count-prefixed table records. Each record is int id, short mode, four ints, short state
		// and a boolean.
		int numberOfTables = message.readNextInt();
		for(int i = 0;i<numberOfTables;i++){
			int tableID = message.readNextInt();
			GameMode gameMode = GameMode.parseShort(message.readNextShort());
			int initiatorID = message.readNextInt();
			int priceIndex = message.readNextInt();
			int numberOfRounds = message.readNextInt();
			int actionTimeLimit = message.readNextInt();
			TableState tableState = TableState.parseShort(message.readNextShort());
			boolean isNPCEnabled = message.readNextBoolean();
			
			resultPackage.addTable(tableID, gameMode, initiatorID, priceIndex, numberOfRounds,
									actionTimeLimit, tableState, isNPCEnabled);
		}
		return resultPackage;
	}

	/**
	 * A header of table, round and two short move numbers, then a short count of embedded tile
	 * actions.
	 */
	private static GetTileActionHistoryDataPackage parseGetTileActionHistoryDataPackage(GameIncomingMessage message){
		int tableID = message.readNextInt();
		int roundID = message.readNextInt();
		short currentMoveNumber = message.readNextShort();
		short finalMoveNumber = message.readNextShort();
		GetTileActionHistoryDataPackage dataPackage =
			 new GetTileActionHistoryDataPackage(tableID, roundID, currentMoveNumber, finalMoveNumber);
		short numberOfTileAction = message.readNextShort();
		for(short i = 0;i<numberOfTileAction;i++){
			// Each entry is a full tile-action push, header included, so any change to the push
			// parser also changes how history is decoded.
			SubmitTileActionPushDataPackage tileActionDataPackage = parseSubmitTileActionPushDataPackage(message);
			dataPackage.addTileActionDataPackage(tileActionDataPackage);
		}

		return dataPackage;
	}
	
	/**
	 * Per game mode, fourteen fields follow the mode code. Any change to that count shifts the
	 * second list.
	 */
	private static GetUserGameStatDataPackage parseGetUserGameStatDataPackage(GameIncomingMessage message){
		// The result is created before the lists so that both loops can append to it.
		int targetUserID = message.readNextInt();
		GetUserGameStatDataPackage resultPackage = new GetUserGameStatDataPackage(targetUserID);
		// First list: per-mode statistics. The mode code is a short and every field after it is an
		// int.
		int numberOfGameStats = message.readNextInt();
		for(int i = 0;i<numberOfGameStats;i++){
			GameMode gameMode = GameMode.parseShort(message.readNextShort());
			int gamePlayedCount = message.readNextInt();
			int rank1Count = message.readNextInt();
			int rank2Count = message.readNextInt();
			int rank3Count = message.readNextInt();
			int rank4Count = message.readNextInt();
			int bankruptedCount = message.readNextInt();
			int leaveCount = message.readNextInt();
			
			
			// These seven are round-level figures, while the seven above are game-level; together
			// they make the fourteen fields.
			int roundPlayedCount = message.readNextInt();
			int eatCount = message.readNextInt();
			int tileTakenAndLostCount = message.readNextInt();
			int averageEatPoint = message.readNextInt();
			int averageTileTakenAndLostPoint = message.readNextInt();
			int reachCount = message.readNextInt();
			int handOpenedCount = message.readNextInt();
			
			resultPackage.addGameStatDataPackage(gameMode, gamePlayedCount, rank1Count, rank2Count, rank3Count, rank4Count, bankruptedCount, leaveCount,
												 roundPlayedCount, eatCount, tileTakenAndLostCount, averageEatPoint, averageTileTakenAndLostPoint, reachCount, handOpenedCount);
		}

		// Second list: score-set counts. It reuses the count variable but has its own int count
		// prefix on the wire.
		numberOfGameStats = message.readNextInt();
		for(int i = 0;i<numberOfGameStats;i++){
			// The set id is read as a short and kept as a raw int, unlike the round result, where
			// it is converted to SetID.
			int setID = message.readNextShort();
			
			int countInCasualMode = message.readNextInt();
			int countInCompetitiveMode = message.readNextInt();
			int countInTournamentMode = message.readNextInt();
			
			resultPackage.addScoreSetDataPackage(setID, countInCasualMode, countInCompetitiveMode, countInTournamentMode);
		}
		
		return resultPackage;
	}
	
	
	private static GetUserMoneyRankDataPackage parseGetUserMoneyRankDataPackage(GameIncomingMessage message){
		// Paging values come first, then a count-prefixed list of (user id, rank, money) triples.
		int currentPage = message.readNextInt();
		int totalPage = message.readNextInt();
		GetUserMoneyRankDataPackage resultPackage =  new GetUserMoneyRankDataPackage(currentPage, totalPage);
		
		int numberOfUsers = message.readNextInt();
		for(int i = 0; i <numberOfUsers; i++){
			int userID = message.readNextInt();
			int rank = message.readNextInt();
			int money = message.readNextInt();
			resultPackage.addUserMoneyRank(userID, rank, money);
		}
		
		return resultPackage;
	}
		
	private static RoundResultPushDataPackage parseRoundResultPushDataPackage(GameIncomingMessage message){
		int tableID = message.readNextInt();
		int roundID = message.readNextInt();
		
		// Both the round result and the winning tile are short codes converted through their
		// enums.
		RoundResult roundResult = RoundResult.parseShort(message.readNextShort());
		TileID winTileID = TileID.parseShort(message.readNextShort());
		// Hashtable keys make entries unique. A repeated SetID overwrites its earlier fan value,
		// and a repeated user id replaces the earlier player entry.
		Hashtable<SetID, Integer> scoreSetsMap = new Hashtable<SetID, Integer>();
		Hashtable<SetID, Integer> dealerScoreSetsMap = new Hashtable<SetID, Integer>();
		Hashtable<Integer, RoundResultUser> userRoundResultMap = new Hashtable<Integer, RoundResultUser>();
		int numberOfScoreSets = message.readNextInt();
		// The score-set list is count-prefixed with an int; each entry is a short set id followed
		// by an int fan value.
		if (numberOfScoreSets>0){	
			for(int i = 0;i<numberOfScoreSets;i++){
				SetID setID = SetID.parseShort(message.readNextShort());
				Integer fan = message.readNextInt();
				scoreSetsMap.put(setID, fan);
			}
		}
		// The normal loss amount sits between the two set lists, so it must be read after the
		// normal sets and before the dealer set count.
		int normalLossAmount = message.readNextInt();
		// The dealer score sets use the same (short id, int fan) layout as the normal sets.
		int numberOfDealerScoreSets = message.readNextInt();
		if (numberOfDealerScoreSets>0){	
			for(int i = 0;i<numberOfDealerScoreSets;i++){
				SetID setID = SetID.parseShort(message.readNextShort());
				Integer fan = message.readNextInt();
				dealerScoreSetsMap.put(setID, fan);
			}
		}
		int dealerLossAmount = message.readNextInt();
		
		// Exactly four player blocks follow, with no count prefix. Each block has its own
		// int-counted closed-tile and flower-tile lists.
		for (int i = 0;i<4;i++){
			Integer userID = message.readNextInt();
			boolean isWinner = message.readNextBoolean();
			boolean isLoser = message.readNextBoolean();
			int numberOfClosedTiles = message.readNextInt();
			ArrayList<TileID> closedTileList = new ArrayList<TileID>();
			for(int j = 0;j<numberOfClosedTiles;j++){
				TileID closedTileID = TileID.parseShort(message.readNextShort());
				closedTileList.add(closedTileID);
			}
			int numberOfFlowerTiles= message.readNextInt();
			ArrayList<TileID> flowerTileList = new ArrayList<TileID>();
			for(int j = 0;j<numberOfFlowerTiles;j++){
				TileID flowerTileID = TileID.parseShort(message.readNextShort());
				flowerTileList.add(flowerTileID);
			}
			
			// The gold change comes after both tile lists, so it can only be read once both loops
			// have finished.
			int deltaGold = message.readNextInt();
			
			// Combines the round result with the two flags. For example, with WIN_BY_DRAWN,
			// isWinner false and isLoser true, the type is LOSE_BY_OTHER_DRAWN. A player who is
			// neither winner nor loser in a win round, or any other round result, stays UNKNOWN.
			RoundResultUserType resultType = RoundResultUserType.UNKNOWN;
			switch(roundResult){
				case WIN_BY_DISCARDS:
					// The winner check comes first, so if both flags were set, the player would be
					// classed as a winner.
					if (isWinner){
						resultType = RoundResultUserType.WIN_BY_OTHER_DISCARD;
					}else if(isLoser){
						resultType = RoundResultUserType.LOSE_BY_DISCARD;
					}
					break;
				case WIN_BY_DRAWN:
					if (isWinner){
						resultType = RoundResultUserType.WIN_BY_SELF_DRAWN;
					}else if(isLoser){
						resultType = RoundResultUserType.LOSE_BY_OTHER_DRAWN;
					}			
					break;
				case DRAW:
					// In a draw, every player gets DRAW whatever the flags say.
					resultType = RoundResultUserType.DRAW;
					break;
			}

			RoundResultUser user = new RoundResultUser(userID, closedTileList, flowerTileList, deltaGold, resultType);
			// Players are keyed by user id, not by seat, and in the Hashtable their order of
			// arrival is not kept.
			userRoundResultMap.put(userID, user);
		}
		
		return new RoundResultPushDataPackage(tableID, roundID, roundResult, winTileID, scoreSetsMap, userRoundResultMap, dealerScoreSetsMap, normalLossAmount, dealerLossAmount);
	}
	
	
	private static StartRoundDataPackage parseStartRoundDataPackage(GameIncomingMessage message){
		// Wind and the three dice values are shorts kept as raw numbers, not converted to enums.
		int tableID = message.readNextInt();
		int roundID = message.readNextInt();
		int dealerCount = message.readNextInt();
		int currentRoundNumber = message.readNextInt();
		short currentWind = message.readNextShort();
		short diceResult1 = message.readNextShort();
		short diceResult2 = message.readNextShort();
		short diceResult3 = message.readNextShort();
		Hashtable<SeatID, Integer> seatUserIDTable = new Hashtable<SeatID, Integer>();
		Hashtable<Integer, Integer> userGoldTable = new Hashtable<Integer, Integer>();
		Hashtable<Integer, Integer> userGoldDeltaTable = new Hashtable<Integer, Integer>();
		
		Hashtable<Integer, ArrayList<TileID>> userFlowerTable = new Hashtable<Integer, ArrayList<TileID>>();
		// Exactly four player blocks: int user id, short seat, int gold, int gold delta, then an
		// int-counted flower list.
		for(int i = 0;i<4;i++){
			int userID = message.readNextInt();
			short seatID = message.readNextShort();
			int gold = message.readNextInt();
			int goldDelta = message.readNextInt();
			// Only the seat table is keyed by seat. The gold, delta and flower tables are keyed by
			// user id, so a user id is the link between them.
			seatUserIDTable.put(SeatID.parseShort(seatID), userID);
			userGoldTable.put(userID, gold);
			userGoldDeltaTable.put(userID, goldDelta);
			int numberOfFlowers = message.readNextInt();
			ArrayList<TileID> flowerTileList = new ArrayList<TileID>();
			for(int j = 0; j<numberOfFlowers; j++){
				TileID tileID = TileID.parseShort(message.readNextShort());
				flowerTileList.add(tileID);
			}
			userFlowerTable.put(userID, flowerTileList);
		}		
		// There is one closed-tile list after all player blocks, not one per player.
		int numberOfClosedTiles = message.readNextInt();
		ArrayList<TileID> closedTileList = new ArrayList<TileID>();
		for(int i = 0; i<numberOfClosedTiles; i++){
			TileID tileID  = TileID.parseShort(message.readNextShort());
			closedTileList.add(tileID);
		}
		return new StartRoundDataPackage(tableID, roundID, dealerCount, 
										 currentRoundNumber, currentWind, diceResult1, diceResult2, diceResult3,
										 seatUserIDTable, userGoldTable, userGoldDeltaTable, userFlowerTable, closedTileList);
	}
	
	
	/**
	 * A shared header is read first: table, round, two short move numbers, tiles left, acting seat
	 * and action. The action then decides how many more fields are read.
	 */
	private static SubmitTileActionPushDataPackage parseSubmitTileActionPushDataPackage(GameIncomingMessage message){
		int tableID = message.readNextInt();
		int roundID = message.readNextInt();
		short currentMoveNumber = message.readNextShort();
		short nextMoveNumber = message.readNextShort();
		int numberOfTilesLeft = message.readNextInt();
		SeatID actingSeatID = SeatID.parseShort(message.readNextShort());
		MahjongAction action = MahjongAction.parseShort(message.readNextShort());
		
		SubmitTileActionPushDataPackage dataPackage;
		// Each case must read exactly its action's tail. If a tail is read wrongly, every later
		// entry in a tile-action history is misaligned.
		switch (action){
			// LISTEN carries the same tail as DISCARD: a tile id and an int index.
			case LISTEN:
			case DISCARD:
				TileID discardTileID = TileID.parseShort(message.readNextShort());
				int discardTileIndex = message.readNextInt();
				
				dataPackage = new SubmitTileActionPushDataPackage(tableID, roundID, 
						currentMoveNumber, nextMoveNumber, numberOfTilesLeft,
						actingSeatID, action,
						discardTileID, discardTileIndex);

				break;
			case PONG:
			case CHOW:
				// On the wire the contributing seat comes before the target tile, but the
				// constructor takes the target first.
				SeatID contributingSeatID = SeatID.parseShort(message.readNextShort());
				TileID targetTileID = TileID.parseShort(message.readNextShort());
				TileID relatedTile1 = TileID.parseShort(message.readNextShort());
				TileID relatedTile2 = TileID.parseShort(message.readNextShort());
				
				dataPackage = new SubmitTileActionPushDataPackage(tableID, roundID, 
						currentMoveNumber, nextMoveNumber, numberOfTilesLeft, 
						actingSeatID, action, targetTileID, contributingSeatID,
						relatedTile1, relatedTile2);
				break;
				
			case KONG:
				// These variables were declared in the PONG/CHOW case; a Java switch shares one
				// scope, so they are reassigned here without a type.
				contributingSeatID = SeatID.parseShort(message.readNextShort());
				// KONG adds a formation type after the contributing seat and a third related tile
				// at the end.
				TileGroupFormationType formationType = TileGroupFormationType.parseShort(message.readNextShort());
				targetTileID = TileID.parseShort(message.readNextShort());				
				relatedTile1 = TileID.parseShort(message.readNextShort());
				relatedTile2 = TileID.parseShort(message.readNextShort());		
				TileID relatedTile3 = TileID.parseShort(message.readNextShort());
				
				
				dataPackage = new SubmitTileActionPushDataPackage(tableID, roundID, 
						currentMoveNumber, nextMoveNumber, numberOfTilesLeft, 
						actingSeatID, action, targetTileID, contributingSeatID, formationType,
						relatedTile1, relatedTile2, relatedTile3);
				break;
				
			case NEW_TILE:
				// This flower count is a short, unlike the int counts used in other layouts.
				short numberOfFlowers = message.readNextShort();
				ArrayList<TileID> flowerList = new ArrayList<TileID>();
				for(int i = 0;i<numberOfFlowers;i++){
					TileID flowerID = TileID.parseShort(message.readNextShort());
					flowerList.add(flowerID);
				}
				
				dataPackage = new SubmitTileActionPushDataPackage(tableID, roundID, 
						currentMoveNumber, nextMoveNumber, numberOfTilesLeft, 
						actingSeatID, action, flowerList);
				break;
			case MY_NEW_TILE:
					// The tile drawn comes before the flower list, and the last kong formation
					// type follows it. This layout differs from NEW_TILE, which has flowers only.
					TileID newTileID = TileID.parseShort(message.readNextShort());
					numberOfFlowers = message.readNextShort();
					flowerList = new ArrayList<TileID>();
					for(int i = 0;i<numberOfFlowers;i++){
						TileID flowerID = TileID.parseShort(message.readNextShort());
						flowerList.add(flowerID);
					}
					
					TileGroupFormationType lastKongFormationType = TileGroupFormationType.parseShort(message.readNextShort());
					dataPackage = new SubmitTileActionPushDataPackage(tableID, roundID, 
							currentMoveNumber, nextMoveNumber, numberOfTilesLeft, 
							actingSeatID, action, newTileID, flowerList, lastKongFormationType);
					break;	
			case GIVE_UP:
				// The give-up value is kept as a raw short alongside the target tile.
				short giveUpActions = message.readNextShort();
				targetTileID = TileID.parseShort(message.readNextShort());

				dataPackage = new SubmitTileActionPushDataPackage(tableID, roundID, 
						currentMoveNumber, nextMoveNumber, numberOfTilesLeft, 
						actingSeatID, action, giveUpActions, targetTileID);
				break;	
			// Any other action reads nothing beyond the header and uses the header-only
			// constructor.
			default:
				dataPackage = new SubmitTileActionPushDataPackage(tableID, roundID, 
						currentMoveNumber, nextMoveNumber, numberOfTilesLeft, 
						actingSeatID, action);
		}
		return dataPackage;
	}
	
	
	private static TableEntryDataPackage parseTableEntryDataPackage(GameIncomingMessage message){
		// Only a table id is read.
		int tableID = message.readNextInt();
		return new TableEntryDataPackage(tableID);
	}	
	
	/**
	 * Same fields as a table-list record, with an extra int for active players between the time
	 * limit and the table state.
	 */
	private static TableSettingsDataPackage parseTableSettingsDataPackage(GameIncomingMessage message){
		int tableID = message.readNextInt();
		GameMode gameMode = GameMode.parseShort(message.readNextShort());
		int initiatorID = message.readNextInt();
		int priceIndex = message.readNextInt();
		int numberOfRounds = message.readNextInt();
		int actionTimeLimit = message.readNextInt();
		int numberOfActivePlayers = message.readNextInt();
		TableState tableState = TableState.parseShort(message.readNextShort());
		boolean isNPCEnabled = message.readNextBoolean();
		
		return new TableSettingsDataPackage(tableID, gameMode, initiatorID, priceIndex, numberOfRounds, 
											actionTimeLimit, numberOfActivePlayers, tableState, isNPCEnabled);
	}	

	private static TableUserDataPackage parseTableUserDataPackage(GameIncomingMessage message){
		// An int user id and a preparing flag. The user-list parser below reads each entry in the
		// same layout.
		int userID = message.readNextInt();
		boolean isPreparing = message.readNextBoolean();
		return new TableUserDataPackage(userID, isPreparing);
	}	
	
	private static TableUserListDataPackage parseTableUserListDataPackage(GameIncomingMessage message){
		// Int-counted list of (user id, preparing flag) entries; a count of zero gives an empty
		// list.
		int numberOfUsers = message.readNextInt();
		ArrayList<TableUserDataPackage> tableDataPackageList = new ArrayList<TableUserDataPackage>();
		for(int i = 0; i<numberOfUsers; i++){
			Integer userID = message.readNextInt();
			boolean isPreparing = message.readNextBoolean();
			TableUserDataPackage tableUserDataPackage = new TableUserDataPackage(userID, isPreparing);
			tableDataPackageList.add(tableUserDataPackage);
		}
		return new TableUserListDataPackage(tableDataPackageList);
	}
	
	private static UserIDDataPackage parseUserIDDataPackage(GameIncomingMessage message){
		// A single int user id.
		int userID = message.readNextInt();
		return new UserIDDataPackage(userID);
	}

	private static UserProfileDataPackage parseUserInfoDataPackage(GameIncomingMessage message){
		int userID = message.readNextInt();
		// The device id is read as ASCII, while the display name is UTF.
		String deviceID = message.readNextASCIIString();
		String displayName = message.readNextUTFString();
		Gender gender  = Gender.parseShort(message.readNextShort());
		UserType userType = UserType.parseShort(message.readNextShort());		
		// Rating, last login and money are read in that order but passed to the constructor as
		// rating, money, lastLogin.
		int rating = message.readNextInt();
		int lastLogin = message.readNextInt();
		int money = message.readNextInt();
	
		return new UserProfileDataPackage(userID, deviceID, displayName, rating, money, lastLogin, gender, userType);
	}	

	private static UserProfileListDataPackage parseUserInfoListDataPackage(GameIncomingMessage message){
		ArrayList<UserProfileDataPackage> profileDataPackageList = new ArrayList<UserProfileDataPackage>();
    	// Int-counted sequence of profiles, each read with the same layout as a single-profile
    	// answer.
    	int numberOfProfiles = message.readNextInt();
    	for (int i =0;i<numberOfProfiles;i++){
    		UserProfileDataPackage profileDataPackage = parseUserInfoDataPackage(message);
    		profileDataPackageList.add(profileDataPackage);
    	}
    	return new UserProfileListDataPackage(profileDataPackageList);
	}	
	
	
	private static ClaimBankruptProtectionDataPackage parseClaimBankruptProtectionDataPackage(GameIncomingMessage message){
		// A protected flag followed by three ints: times bankrupted, times protected and the
		// protection amount.
		boolean isProtected = message.readNextBoolean();
		int numberOfTimesBankrupted = message.readNextInt();
		int numberOfTimesProtected = message.readNextInt();
		int protectionAmount = message.readNextInt();
		return new ClaimBankruptProtectionDataPackage(
				isProtected, numberOfTimesBankrupted, numberOfTimesProtected, protectionAmount);
	}
}
