/*
 * Defines the EventKey constants used to tag game events. Implementing IEventKey lets them travel
 * through the shared event base class, and GameEvent.getKey casts the stored key back to this
 * type. The constants are grouped by the part of the game that raises or handles them.
 */
package wizq.mjtw.event;

import wizq.utils.event.IEventKey;

public class Enums
{
	public enum EventKey implements IEventKey
	{
		/**
		 * Placeholder key; none of the factories here use it.
		 */
		UNKNOWN,
		///////////////////////////////////////////
		/// Connection manager.
		///////////////////////////////////////////
		CONNECTION_COMPLETED,
		GENERATE_ANDROID_PAYMENT_NONCE_COMPLETED,
		VERIFY_INAPP_PURCHASE_ANDROID_COMPLETED,
		/**
		 * Shared by the push and response protocol events, so a listener must check the event
		 * class or its command bytes to tell them apart.
		 */
		GAME_MESSAGE_RECEIVED,

		///////////////////////////////////////////
		/// Common
		///////////////////////////////////////////
		CLOSE_DIALOG,
		/**
		 * Used by AlertEvent's factory.
		 */
		ALERT,
		USER_INFO_CHANGED,
		ENTER_TABLE_REQUEST,
		LEAVE_TABLE_REQUEST,
		LEAVE_TABLE_COMPLETED,
		TABLE_INFO_CHANGED,
		TABLE_USER_CHANGED,
		TABLE_STATE_CHANGED,
		TABLE_ACTIVITY_STATE_CHANGED,
		REFRESH_ACTION_HISTORY_COMPLETED,

		///////////////////////////////////////////
		/// Table activity.
		///////////////////////////////////////////
		SELECT_MAHJONG_ACTION_COMPLETED,
		SELECT_OPEN_TILE_GROUP_COMPLETED,
		START_ROUND_COMPLETED,
		START_ROUND_ANIMATION_COMPLETED,
		NEW_TILE_COMPLETED,
		DISCARD_TILE_COMPLETED,
		OPENED_TILE_GROUP_CHANGED,
		SELECT_TILE_COMPLETED,
		ROUND_RESULT_REQUEST,
		ROUND_RESULT_COMPLETED,
		GAME_RESULT_REQUEST,
		
		///////////////////////////////////////////
		/// Initialization activity.
		///////////////////////////////////////////
		CANCEL_INITIALIZE_ACCOUNT,
		INITIALIZE_ACCOUNT_REQUEST,
		
		///////////////////////////////////////////
		/// Mahjong action.
		///////////////////////////////////////////
		MAHJONG_ACTION_REQUEST,
		MAHJONG_ACTION_COMPLETED,
		MAHJONG_ACTION_ANIMATION_COMPLETED,
		
		///////////////////////////////////////////
		/// Lobby activity
		///////////////////////////////////////////
		START_GAME_REQUEST,
		CREATE_TABLE_REQUEST,
		
		///////////////////////////////////////////
		/// Vacant seat user
		///////////////////////////////////////////
		COUNTDOWN_ANIMATION_COMPLETED,
		
		///////////////////////////////////////////
		/// cruise control.
		///////////////////////////////////////////
		CRUISE_CONTROL_CHANGED,
		CRUISE_CONTROL_CHANGE_REQUEST,
		
		///////////////////////////////////////////
		/// Edit profile dialog.
		///////////////////////////////////////////
		EDIT_PROFILE_REQUEST,
	    
		///////////////////////////////////////////
		/// RequestPurchase dialog.
		///////////////////////////////////////////
		REQUEST_PURCHASE_RESPONSE_REQUEST_START_MARKET,

	}
}
