/*
 * Carries requests and completions raised by the user interface. Each static factory pairs one
 * Enums.EventKey with the few fields that key needs, and the remaining fields keep their
 * initializer defaults, such as UNKNOWN enums, 0 and a null tile list. Listeners read the key
 * first and then only the getters that key fills, for example getTileIDList only on
 * SELECT_OPEN_TILE_GROUP_COMPLETED.
 */
package wizq.mjtw.event;

import java.util.ArrayList;

public class ViewEvent extends GameEvent
{
	private static final long serialVersionUID = 8823213159591474269L;
	
	private wizq.mjtw.datamodel.Enums.TileID m_TargetID = wizq.mjtw.datamodel.Enums.TileID.UNKNOWN;
	
	/**
	 * Shared by three keys: MAHJONG_ACTION_ANIMATION_COMPLETED, SELECT_MAHJONG_ACTION_COMPLETED
	 * and SELECT_OPEN_TILE_GROUP_COMPLETED; every other event leaves it at UNKNOWN.
	 */
	private wizq.mjtw.datamodel.Enums.MahjongAction m_MahjongAction = wizq.mjtw.datamodel.Enums.MahjongAction.UNKNOWN;
	
	private ArrayList<wizq.mjtw.datamodel.Enums.TileID> m_TileIDList = null;
	
	private wizq.mjtw.datamodel.Enums.GameMode m_GameMode = wizq.mjtw.datamodel.Enums.GameMode.UNKNOWN;
	
	/**
	 * The four table-creation settings stay 0 except on CREATE_TABLE_REQUEST.
	 */
	private int m_SelectedPriceIndex = 0;
	
	private int m_SelectedDealerCount = 0;
	
	private int m_ActionTimeLimit = 0;

	private String m_Name = "";
	
	private wizq.mjtw.datamodel.Enums.Gender m_Gender = wizq.mjtw.datamodel.Enums.Gender.UNKNOWN;
	
	public ViewEvent(Object sender, Enums.EventKey key)
	{
		super(sender, key);
	}
	
	/**
	 * Stores the four settings without range checks; for example, index 2, dealer count 4 and
	 * limit 15 come back from the getters as exactly 2, 4 and 15.
	 */
	public static ViewEvent createCreateTableEvent(final Object sender, final wizq.mjtw.datamodel.Enums.GameMode gameMode,
			final int selectedPriceIndex, final int selectedDealerCount, final int actionTimeLimit)
	{
		ViewEvent event = new ViewEvent(sender, Enums.EventKey.CREATE_TABLE_REQUEST);
		event.m_GameMode = gameMode;
		event.m_SelectedPriceIndex = selectedPriceIndex;
		event.m_SelectedDealerCount = selectedDealerCount;
		event.m_ActionTimeLimit = actionTimeLimit;
		return event;
	}
	
	/**
	 * Sets name and gender under EDIT_PROFILE_REQUEST, and the result matches the event built by
	 * editProfileEvent in both key and fields.
	 */
	public static ViewEvent createEditProfileEvent(final Object sender, final String name, final wizq.mjtw.datamodel.Enums.Gender gender)
	{
		ViewEvent event = new ViewEvent(sender, Enums.EventKey.EDIT_PROFILE_REQUEST);
		event.m_Name = name;
		event.m_Gender = gender;
		return event;
	}
	
	public wizq.mjtw.datamodel.Enums.Gender getGender()
	{
		return m_Gender;
	}
	
	public String getName()
	{
		return m_Name;
	}

	public wizq.mjtw.datamodel.Enums.GameMode getGameMode()
	{
		return m_GameMode;
	}

	public int getSelectedPriceIndex()
	{
		return m_SelectedPriceIndex;
	}

	public int getSelectedDealerCount()
	{
		return m_SelectedDealerCount;
	}

	public int getActionTimeLimit()
	{
		return m_ActionTimeLimit;
	}
	
	/**
	 * Builds the same key and payload as createEditProfileEvent, so a listener cannot tell which
	 * factory produced the event.
	 */
	public static ViewEvent editProfileEvent(final Object sender, final String name, final wizq.mjtw.datamodel.Enums.Gender gender)
	{
		ViewEvent event = new ViewEvent(sender, Enums.EventKey.EDIT_PROFILE_REQUEST);
		event.m_Name = name;
		event.m_Gender = gender;
		return event;
	}
	
	public static ViewEvent createCloseDialogEvent(final Object sender)
	{
		ViewEvent event = new ViewEvent(sender, Enums.EventKey.CLOSE_DIALOG);
		return event;
	}
	
	/**
	 * The argument is named target here, but it fills the same constructor slot that the other
	 * factories call sender.
	 */
	public static ViewEvent createStartGameRequestEvent(final Object target)
	{
		ViewEvent event = new ViewEvent(target, Enums.EventKey.START_GAME_REQUEST);
		return event;
	}
	
	public static ViewEvent createLeaveTableRequestEvent(final Object target)
	{
		ViewEvent event = new ViewEvent(target, Enums.EventKey.LEAVE_TABLE_REQUEST);
		return event;
	}

	public static ViewEvent createStartRoundAnimationCompletedEvent(final Object sender)
	{
		ViewEvent event = new ViewEvent(sender, Enums.EventKey.START_ROUND_ANIMATION_COMPLETED);
		return event;
	}
	
	public static ViewEvent createMahjongAnimationCompletedEvent(final Object sender, final wizq.mjtw.datamodel.Enums.MahjongAction mahjongAction)
	{
		ViewEvent event = new ViewEvent(sender, Enums.EventKey.MAHJONG_ACTION_ANIMATION_COMPLETED);
		event.m_MahjongAction = mahjongAction;
		return event;
	}
	
	public static ViewEvent createCountdownAnimationCompletedEvent(final Object sender)
	{
		ViewEvent event = new ViewEvent(sender, Enums.EventKey.COUNTDOWN_ANIMATION_COMPLETED);
		return event;
	}
	
	public static ViewEvent createSelectTileCompletedEvent(final Object sender, final wizq.mjtw.datamodel.Enums.TileID targetID)
	{
		ViewEvent event = new ViewEvent(sender, Enums.EventKey.SELECT_TILE_COMPLETED);
		event.m_TargetID = targetID;
		return event;
	}
	
	public static ViewEvent createSelectMahjongActionCompletedEvent(final Object sender,
			final wizq.mjtw.datamodel.Enums.MahjongAction mahjongAction)
	{
		ViewEvent event = new ViewEvent(sender, Enums.EventKey.SELECT_MAHJONG_ACTION_COMPLETED);
		event.m_MahjongAction = mahjongAction;
		return event;
	}
	
	/**
	 * Stores the action together with the tile list by reference; the list is neither copied nor
	 * checked, so a null list reaches listeners as null.
	 */
	public static ViewEvent createSelectOpenTileGroupCompletedEvent(final Object sender,
			final wizq.mjtw.datamodel.Enums.MahjongAction mahjongAction, final ArrayList<wizq.mjtw.datamodel.Enums.TileID> tileIDList)
	{
		ViewEvent event = new ViewEvent(sender, Enums.EventKey.SELECT_OPEN_TILE_GROUP_COMPLETED);
		event.m_MahjongAction = mahjongAction;
		event.m_TileIDList = tileIDList;
		return event;
	}
	
	public ArrayList<wizq.mjtw.datamodel.Enums.TileID> getTileIDList()
	{
		return m_TileIDList;
	}
	
	/**
	 * Reads m_TargetID, which only createSelectTileCompletedEvent sets; every other event returns
	 * TileID.UNKNOWN.
	 */
	public wizq.mjtw.datamodel.Enums.TileID getTargetTileID()
	{
		return m_TargetID;
	}
	
	public wizq.mjtw.datamodel.Enums.MahjongAction getMahjongAction()
	{
		return m_MahjongAction;
	}
}
