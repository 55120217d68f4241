/*
 * Bundles a GameEvent key with the payload for one table notification. Each static factory builds
 * an event under one Enums.EventKey and fills only the fields that key needs. Every other field
 * keeps its initializer default, so a getter read on an unrelated event returns UNKNOWN, 0, false,
 * true or null rather than failing, and listeners must check the key first. Lists and maps passed
 * to the factories are stored by reference, so later changes made through the caller's reference
 * show through the getters.
 */
package wizq.mjtw.event;

import java.util.ArrayList;
import java.util.Hashtable;

import wizq.mjtw.datamodel.GameResultUser;
import wizq.mjtw.datamodel.RoundResultUser;
import wizq.mjtw.datamodel.TileGroup;

public class TableManagerEvent extends GameEvent
{
	private static final long serialVersionUID = -2642167212939624298L;
	
	/**
	 * Starts true, so every event whose factory does not assign it reports success; only the
	 * enter-table failure factory and the two leave-table factories change it.
	 */
	private boolean m_IsSucceed = true;
	
	/**
	 * Only createPenaltyLeaveTableCompletedEvent sets this true, and it is the sole field that
	 * tells its LEAVE_TABLE_COMPLETED event apart from the one built by
	 * createLeaveTableCompletedEvent.
	 */
	private boolean m_IsPenalizingPlayer = false;

	/**
	 * Round-result payload, null unless the event comes from createRoundResultRequestEvent, as are
	 * m_ScoreSetsMap and m_RoundResultUserMap.
	 */
	private Hashtable<wizq.mjtw.datamodel.Enums.SetID, Integer> m_DealerRelatedScoreSetsMap;
	
	/**
	 * Set only by createTableUserChangedEvent, which keeps the caller's list itself rather than a
	 * copy.
	 */
	private ArrayList<Integer> m_UserList = null;
	
	private ArrayList<GameResultUser> m_GameResultUserList;
	
	private Hashtable<wizq.mjtw.datamodel.Enums.SetID, Integer> m_ScoreSetsMap;
	
	private wizq.mjtw.datamodel.Enums.TableActivityState m_TableActivityState = wizq.mjtw.datamodel.Enums.TableActivityState.UNKNOWN;
	
	private wizq.mjtw.datamodel.Enums.Orientation m_TargetOrientation = wizq.mjtw.datamodel.Enums.Orientation.UNKNOWN;
	
	/**
	 * Holds the raw short handed to createMahjongActionRequestedEvent rather than an enum
	 * constant, so its default is the short value of MahjongAction.UNKNOWN.
	 */
	private short m_MahjongActions = wizq.mjtw.datamodel.Enums.MahjongAction.UNKNOWN.getValue();

	private wizq.mjtw.datamodel.Enums.MahjongAction m_CompletedMahjongAction = wizq.mjtw.datamodel.Enums.MahjongAction.UNKNOWN;
	
	private ArrayList<TileGroup> m_PossibleFormationList;
	
	/**
	 * Stays 0 on every event except MAHJONG_ACTION_COMPLETED.
	 */
	private int m_CurrentMoveNumber = 0;

	private wizq.mjtw.datamodel.Enums.RoundResult m_RoundResult = wizq.mjtw.datamodel.Enums.RoundResult.UNKNOWN;
	
	private wizq.mjtw.datamodel.Enums.TileID m_WinTileID = wizq.mjtw.datamodel.Enums.TileID.UNKNOWN;
	
	/**
	 * Both loss amounts stay 0 on every event except ROUND_RESULT_REQUEST, so a 0 read from any
	 * other key says nothing about the round.
	 */
	private int m_NormalLossAmount = 0 ;
	
	private int m_DealerLossAmount = 0;
	
	private Hashtable<Integer, RoundResultUser> m_RoundResultUserMap;
	
	/**
	 * Assigned only by createEnterTableRequestFailedEvent; it is 0 on every other event.
	 */
	private int m_ReturnMessage = 0;
	
	/**
	 * Leaves every payload field at its default; because the class has no setters, a payload can
	 * only be attached through one of the static factories.
	 */
	public TableManagerEvent(Object target, Enums.EventKey key)
	{
		super(target, key);
	}
	
	/**
	 * Keeps the given list by reference, with no copy and no null check.
	 */
	public static TableManagerEvent createGameResultRequestEvent(final Object target,
			final ArrayList<GameResultUser> gameResultUserList)
	{
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.GAME_RESULT_REQUEST);
		event.m_GameResultUserList = gameResultUserList;
		return event;
	}

	/**
	 * Copies all seven payload arguments into the event unchanged; the three maps are kept by
	 * reference, and none of the arguments is checked for null.
	 */
	public static TableManagerEvent createRoundResultRequestEvent(final Object target,
			final wizq.mjtw.datamodel.Enums.RoundResult roundResult, final wizq.mjtw.datamodel.Enums.TileID winTileID,
			final Hashtable<wizq.mjtw.datamodel.Enums.SetID, Integer> scoreSetsMap,
			final Hashtable<Integer, RoundResultUser> roundResultUserMap,
			final Hashtable<wizq.mjtw.datamodel.Enums.SetID, Integer> dealerRelatedScoreSetsMap,
			final int normalLossAmount, final int dealerLossAmount)
	{
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.ROUND_RESULT_REQUEST);
		event.m_RoundResult = roundResult;
		event.m_WinTileID = winTileID;
		event.m_ScoreSetsMap = scoreSetsMap;
		event.m_RoundResultUserMap = roundResultUserMap;
		event.m_DealerRelatedScoreSetsMap = dealerRelatedScoreSetsMap;
		event.m_NormalLossAmount = normalLossAmount;
		event.m_DealerLossAmount = dealerLossAmount;
		return event;
	}

	/**
	 * Records only the move number; the orientation, action and result fields keep their defaults.
	 */
	public static TableManagerEvent createMahjongActionCompletedEvent(final Object target, final int moveNumber)
	{
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.MAHJONG_ACTION_COMPLETED);
		event.m_CurrentMoveNumber = moveNumber;
		return event;
	}
	
	/**
	 * Stores the action short and the formation list as given; the list is not copied.
	 */
	public static TableManagerEvent createMahjongActionRequestedEvent(final Object target,
			final short actions, final ArrayList<TileGroup> possibleFormationList)
	{
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.MAHJONG_ACTION_REQUEST);
		event.m_MahjongActions = actions;
		event.m_PossibleFormationList = possibleFormationList;
		return event;
	}

	/**
	 * This factory and the next two differ only in their key; each sets m_TargetOrientation, which
	 * all other factories leave at Orientation.UNKNOWN.
	 */
	public static TableManagerEvent createOpenedTileGroupChangedEvent(final Object target,
			final wizq.mjtw.datamodel.Enums.Orientation orientation)
	{
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.OPENED_TILE_GROUP_CHANGED);
		event.m_TargetOrientation = orientation;
		return event;
	}
	
	public static TableManagerEvent createNewTileCompletedEvent(final Object target, final wizq.mjtw.datamodel.Enums.Orientation orientation)
	{
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.NEW_TILE_COMPLETED);
		event.m_TargetOrientation = orientation;
		return event;
	}
	
	public static TableManagerEvent createDiscardTileCompletedEvent(final Object target, final wizq.mjtw.datamodel.Enums.Orientation orientation)
	{
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.DISCARD_TILE_COMPLETED);
		event.m_TargetOrientation = orientation;
		return event;
	}

	public static TableManagerEvent createStartRoundCompletedEvent(final Object target)
	{
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.START_ROUND_COMPLETED);
		return event;
	}

	public static TableManagerEvent createRefreshActionHistoryEvent(final Object target)
	{
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.REFRESH_ACTION_HISTORY_COMPLETED);
		return event;
	}
	
	public static TableManagerEvent createChangeTableActivityStateEvent(final Object target,
			final wizq.mjtw.datamodel.Enums.TableActivityState tableActivityState)
	{
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.TABLE_ACTIVITY_STATE_CHANGED);
		event.m_TableActivityState = tableActivityState;
		return event;
	}

	/**
	 * Shares ENTER_TABLE_REQUEST with the failure variant, so listeners branch on isSucceed; the
	 * assignment repeats the field default and the return message stays 0.
	 */
	public static TableManagerEvent createEnterTableRequestSucceedEvent(final Object target)
	{
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.ENTER_TABLE_REQUEST);
		event.m_IsSucceed = true;
		return event;
	}

	/**
	 * Example: a call with returnMessage 5 yields key ENTER_TABLE_REQUEST, isSucceed false and
	 * getReturnMessage 5.
	 */
	public static TableManagerEvent createEnterTableRequestFailedEvent(final Object target, final int returnMessage)
	{
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.ENTER_TABLE_REQUEST);
		event.m_IsSucceed = false;
		event.m_ReturnMessage = returnMessage;
		return event;
	}

	/**
	 * Sets both flags explicitly, so a penalty leave can still report failure when isSucceed is
	 * false.
	 */
	public static TableManagerEvent createPenaltyLeaveTableCompletedEvent(final Object target,
			final boolean isSucceed)
	{
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.LEAVE_TABLE_COMPLETED);
		event.m_IsSucceed = isSucceed;
		event.m_IsPenalizingPlayer = true;
		return event;
	}
	
	public static TableManagerEvent createLeaveTableCompletedEvent(final Object target,
			final boolean isSucceed)
	{
		// Sets the penalty flag to false even though that is already its default.
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.LEAVE_TABLE_COMPLETED);
		event.m_IsSucceed = isSucceed;
		event.m_IsPenalizingPlayer = false;
		return event;
	}

	public static TableManagerEvent createTableInfoChangedEvent(final Object target)
	{
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.TABLE_INFO_CHANGED);
		return event;
	}

	public static TableManagerEvent createTableStateChangedEvent(final Object target)
	{
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.TABLE_STATE_CHANGED);
		return event;
	}

	public static TableManagerEvent createTableUserChangedEvent(final Object target,
			final ArrayList<Integer> userList)
	{
		// Stores the caller's list by reference, whereas UserInfoChangedEvent takes a copy.
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.TABLE_USER_CHANGED);
		event.m_UserList = userList;
		return event;
	}

	public static TableManagerEvent createCruiseControlChangedEvent(final Object target)
	{
		TableManagerEvent event = new TableManagerEvent(target, Enums.EventKey.CRUISE_CONTROL_CHANGED);
		return event;
	}
	
	/**
	 * On events whose factory sets no orientation, such as createTableInfoChangedEvent, this
	 * returns Orientation.UNKNOWN.
	 */
	public wizq.mjtw.datamodel.Enums.Orientation getTargetOrientation()
	{
		return m_TargetOrientation;
	}
	
	public wizq.mjtw.datamodel.Enums.TableActivityState getTableActivityState()
	{
		return m_TableActivityState;
	}
	
	public ArrayList<Integer> getUserList()
	{
		return m_UserList;
	}
	
	public ArrayList<GameResultUser> getGameResultUserList()
	{
		return m_GameResultUserList;
	}
	
	public boolean isSucceed()
	{
		return m_IsSucceed;
	}
	
	public boolean isPenalizingPlayer()
	{
		return m_IsPenalizingPlayer;
	}
	
	public wizq.mjtw.datamodel.Enums.MahjongAction getCompletedMahjongAction()
	{
		return m_CompletedMahjongAction;
	}
	
	/**
	 * Returns the raw short exactly as passed in, with no conversion to Enums.MahjongAction.
	 */
	public short getMahjongActions()
	{
		return m_MahjongActions;
	}
	
	public wizq.mjtw.datamodel.Enums.TileID getWinTileID()
	{
		return m_WinTileID;
	}
	
	public int getNormalLossAmount()
	{
		return m_NormalLossAmount;
	}
	
	public Hashtable<wizq.mjtw.datamodel.Enums.SetID, Integer> getDealerRelatedScoreSetsMap()
	{
		return m_DealerRelatedScoreSetsMap;
	}
	
	public Hashtable<wizq.mjtw.datamodel.Enums.SetID, Integer> getScoreSetsMap()
	{
		return m_ScoreSetsMap;
	}
	
	public Hashtable<Integer, RoundResultUser> getRoundResultUserMap()
	{
		return m_RoundResultUserMap;
	}
	
	public int getDealerLossAmount()
	{
		return m_DealerLossAmount;
	}
	
	public wizq.mjtw.datamodel.Enums.RoundResult getRoundResult()
	{
		return m_RoundResult;
	}
	
	public ArrayList<TileGroup> getPossibleFormationList()
	{
		return m_PossibleFormationList;
	}
	
	public int getMoveNumber()
	{
		return m_CurrentMoveNumber;
	}
	
	/**
	 * Carries a value only when isSucceed is false on an ENTER_TABLE_REQUEST event; otherwise it
	 * is 0.
	 */
	public int getReturnMessage()
	{
		return m_ReturnMessage;
	}
}
