package wizq.mjtw.system;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

import wizq.mjtw.com.ConnectionManager;
import wizq.mjtw.com.gameConnection.dataPackage.GameResultPushDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.GetTileActionHistoryDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.RoundResultPushDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.StartRoundDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.SubmitTileActionPushDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.TableEntryDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.TableSettingsDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.TableUserDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.TableUserListDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.UserIDDataPackage;
import wizq.mjtw.datamodel.Enums.GameMode;
import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.SeatID;
import wizq.mjtw.datamodel.Enums.TableActivityState;
import wizq.mjtw.datamodel.Enums.TableState;
import wizq.mjtw.datamodel.Enums.TileGroupFormationType;
import wizq.mjtw.datamodel.Enums.TileID;
import wizq.mjtw.datamodel.Hand;
import wizq.mjtw.datamodel.ListenHandInfo;
import wizq.mjtw.datamodel.RoundResultUser;
import wizq.mjtw.datamodel.TableHistoryChowEntry;
import wizq.mjtw.datamodel.TableHistoryDiscardEntry;
import wizq.mjtw.datamodel.TableHistoryEntry;
import wizq.mjtw.datamodel.TableHistoryGiveUpEntry;
import wizq.mjtw.datamodel.TableHistoryKongEntry;
import wizq.mjtw.datamodel.TableHistoryListenEntry;
import wizq.mjtw.datamodel.TableHistoryMyNewTileEntry;
import wizq.mjtw.datamodel.TableHistoryNewTileEntry;
import wizq.mjtw.datamodel.TableHistoryPongEntry;
import wizq.mjtw.datamodel.TileGroup;
import wizq.mjtw.datamodel.User;
import wizq.mjtw.event.GameEvent;
import wizq.mjtw.event.GameProtocolEvent;
import wizq.mjtw.event.PushProtocolEvent;
import wizq.mjtw.event.ResponseProtocolEvent;
import wizq.mjtw.event.TableManagerEvent;
import wizq.utils.event.Event;
import wizq.utils.event.EventHub;
import wizq.utils.event.IEventListener;

/**
 * Implements IEventListener so that EventHub hands game protocol messages to handleTask.
 * getInstance hands out one shared instance, but the constructor is public as well, and every
 * instance it builds registers itself for messages.
 */
public class TableManager implements IEventListener
{
	/**
	 * Holder for the instance getInstance creates on first use.
	 */
	protected static TableManager	s_TableManager;

	/**
	 * Dealer count choices, filled with 1 and 4 in start and read by position through
	 * getDealerCountWithOrderIndex.
	 */
	private ArrayList<Integer> m_AvailableDealerCountList;
	/**
	 * Every applied move of the round, re-sorted by move number on each setHistory call, so the
	 * last element is the latest move, which processAvailableAction inspects.
	 */
	private ArrayList<TableHistoryEntry> m_CompleteHistoryList;
	/**
	 * Setting whose price index matches the table settings reply; it stays null until then, so the
	 * gold getters and getLeavePenalty return 0.
	 */
	private TablePriceSetting m_CurrentTablePriceSetting;
	/**
	 * Hands keyed by orientation relative to the local player; getHand creates a missing one on
	 * demand, so a lookup never yields null.
	 */
	private Hashtable<Orientation, Hand> m_HandTable;
	/**
	 * User ID per orientation, filled from the user list reply, user-added pushes and startRound;
	 * a missing orientation reads as Constants.INVALID_ID through getPlayingUserID.
	 */
	private Hashtable<Orientation, Integer> m_OrientationUserIDTable;
	/**
	 * Server seat to orientation, built only in startRound and empty before the first round, so
	 * getOrientation gives UNKNOWN and processTileAction then leaves every hand untouched.
	 */
	private Hashtable<SeatID, Orientation> m_SeatIDOrientationTable;
	private ArrayList<TablePriceSetting> m_TablePriceSettingList;

	/**
	 * Dice values copied from the start-round package for display.
	 */
	private short m_DiceResult1 = 0;
	private short m_DiceResult2 = 0;
	private short m_DiceResult3 = 0;

	/**
	 * Next move number from the latest accepted push; every submit method sends it so the server
	 * can match the action to the move it expects.
	 */
	private short m_NextMoveNumber = 0;
	/**
	 * Move number of the latest accepted push; startRound resets both counters to 0, and pushes
	 * carrying a lower number are dropped. It is also the key the current-action getters look up
	 * in the history.
	 */
	private short m_CurrentMoveNumber = 0;

	private int m_ActionTimeLimit = Constants.DEFAULT_ACTION_TIME_LIMIT;
	private int m_CurrentTableID = 0;
	private int m_NumberOfRounds = Constants.DEFAULT_NUMBER_OF_ROUND;
	/**
	 * Tiles left as last reported; at 0, processAvailableAction offers no chow, pong or exposed
	 * kong on a discard.
	 */
	private int m_NumberOfTilesLeft = 0;
	private int m_PriceIndex = 0;
	private int m_RoundID = 0;
	/**
	 * Set only through setSelfID; startRound searches the seat table for this ID to find the local
	 * seat, so it must be set before a round starts.
	 */
	private int m_SelfUserID = 0;

	private boolean m_IsNPCEnabled = false;
	/**
	 * While on, processTileAction submits wins and discards of drawn tiles by itself instead of
	 * raising request events; an own listen turns it on, and a win, reset or startRound turns it
	 * off.
	 */
	private boolean m_IsCruiseControl = false;

	private ConnectionManager m_ConnectionManager = null;

	private GameMode m_GameMode = GameMode.UNKNOWN;
	/**
	 * Only changeActivityState announces changes; reset writes UNKNOWN here without an event.
	 */
	private TableActivityState m_TableActivityState = TableActivityState.UNKNOWN;

	private short m_CurrentWind = 0;

	private int m_CurrentDealerCount = 0;

	/**
	 * Builds the collections and registers for messages through start.
	 */
	public TableManager()
	{
		this.start();
	}

	/**
	 * Applies one tile action package to the hands and history. With broadcastEvent false, as
	 * during history replay, state is updated but no events are raised and no automatic win or
	 * discard is sent. With it true, the order is: state change, then the per-action event, then
	 * the completion event, then any pending request for the local player.
	 */
	private void processTileAction(SubmitTileActionPushDataPackage dataPackage, boolean broadcastEvent)
	{
		do
		{
			/* check tile action */
			if (dataPackage == null)
			{
				break;
			}

			// Packages for another table or an earlier round are ignored.
			if (m_CurrentTableID != dataPackage.getTableID() || m_RoundID != dataPackage.getRoundID())
			{
				break;
			}

			// A lower move number than the one already applied is stale and dropped; an equal
			// number passes and is applied a second time.
			if (m_CurrentMoveNumber > dataPackage.getCurrentMoveNumber())
			{
				break;
			}

			/* refresh current and next move number */
			m_CurrentMoveNumber = dataPackage.getCurrentMoveNumber();
			m_NextMoveNumber = dataPackage.getNextMoveNumber();

			m_NumberOfTilesLeft = dataPackage.getNumberOfTilesLeft();

			// The request for the local player's response is held back until after the completion
			// event, so listeners see the move finished before they are asked to act.
			TableManagerEvent pendingMahjongActionEvent = null;

			/* begin processing the action */
			Orientation orientation = this.getOrientation(dataPackage.getActingSeatID());

			// An acting seat with no orientation yet, such as before any round has started,
			// changes no hand and no history, but the completion event is still raised when
			// broadcasting.
			if (orientation.isValid())
			{
				/* retrieve the player's hand */
				Hand hand = this.getHand(orientation);

				switch (dataPackage.getMahjongAction())
				{
					case PONG:
						/* retrieve related tiles */
						ArrayList<TileID> relatedTileIDList = new ArrayList<TileID>();
						// The two related tiles are the ones taken from the actor's hand; the
						// opened group is the target tile plus these two.
						relatedTileIDList.add(dataPackage.getRelatedTile1());
						relatedTileIDList.add(dataPackage.getRelatedTile2());

						/* create table history entry */
						Orientation contributorOrientation = this.getOrientation(dataPackage.getContributingSeatID());

						this.setHistory(new TableHistoryPongEntry(m_CurrentMoveNumber, orientation,
								contributorOrientation, dataPackage.getTargetTileID(), relatedTileIDList));

						/* add group */
						ArrayList<TileID> groupTileIDList = new ArrayList<TileID>();
						groupTileIDList.addAll(relatedTileIDList);

						hand.addOpenedTileGroup(
								new TileGroup(dataPackage.getTargetTileID(), TileGroupFormationType.PONG, groupTileIDList));

						// Only the local hand holds real tile IDs, so only there are the exact
						// related tiles removed; the removal call passes true for the last tile
						// alone.
						if (orientation == Orientation.SELF)
						{
							/* retrieve tiles from the player's hand */
							int numberOfTiles = relatedTileIDList.size();

							for (int k = 0; k < numberOfTiles; k++)
							{
								TileID removingTileID = relatedTileIDList.get(k);

								hand.removeClosedTile(removingTileID, (k == numberOfTiles - 1));
							}

							hand.shuffleClosedTiles();

							if (broadcastEvent && (!this.isCruiseControl()))
							{
								ArrayList<TileGroup> possibleFormationList = new ArrayList<TileGroup>();
								// The newest history entry is now this pong, so
								// processAvailableAction takes the after-action path and checks
								// only for a listen with the hand's new tile.
								short actions = this.processAvailableAction(dataPackage.getActingSeatID(), possibleFormationList);

								if (actions != MahjongAction.UNKNOWN.getValue())
								{
									pendingMahjongActionEvent = TableManagerEvent.createMahjongActionRequestedEvent(this, actions,
											possibleFormationList);
								}
							}
						}
						else
						{
							/* retrieve tiles from the player's hand */
							int numberOfTiles = relatedTileIDList.size();

							// Other players' hidden hands hold CONCEALED placeholders, so one
							// placeholder goes per related tile, two for a pong.
							for (int k = 0; k < numberOfTiles; k++)
							{
								hand.removeClosedTile(TileID.CONCEALED, false);
							}

							hand.shuffleClosedTiles();
						}

						if (broadcastEvent)
						{
							EventHub.getInstance()
									.dispatchEvent(TableManagerEvent.createOpenedTileGroupChangedEvent(this, orientation));
						}

						break;

					case CHOW:
						/* retrieve related tiles */
						relatedTileIDList = new ArrayList<TileID>();
						// Same steps as pong, but the group is formed as IN_ORDER, the target tile
						// plus the two related tiles.
						relatedTileIDList.add(dataPackage.getRelatedTile1());
						relatedTileIDList.add(dataPackage.getRelatedTile2());

						/* create table history entry */
						contributorOrientation = this.getOrientation(dataPackage.getContributingSeatID());

						this.setHistory(new TableHistoryChowEntry(m_CurrentMoveNumber, orientation, contributorOrientation,
								dataPackage.getTargetTileID(), relatedTileIDList));

						/* add group */
						hand.addOpenedTileGroup(new TileGroup(dataPackage.getTargetTileID(), TileGroupFormationType.IN_ORDER,
								relatedTileIDList));

						if (orientation == Orientation.SELF)
						{
							/* retrieve tiles from the player's hand */
							int numberOfTiles = relatedTileIDList.size();

							for (int k = 0; k < numberOfTiles; k++)
							{
								TileID removingTileID = relatedTileIDList.get(k);

								hand.removeClosedTile(removingTileID, (k == numberOfTiles - 1));
							}

							if (broadcastEvent && (!this.isCruiseControl()))
							{
								ArrayList<TileGroup> possibleFormationList = new ArrayList<TileGroup>();
								short actions = this.processAvailableAction(dataPackage.getActingSeatID(), possibleFormationList);

								if (actions != MahjongAction.UNKNOWN.getValue())
								{
									pendingMahjongActionEvent = TableManagerEvent.createMahjongActionRequestedEvent(this, actions,
											possibleFormationList);
								}
							}
						}
						else
						{
							/* retrieve tiles from the player's hand */
							int numberOfTiles = relatedTileIDList.size();

							for (int k = 0; k < numberOfTiles; k++)
							{
								hand.removeClosedTile(TileID.CONCEALED, false);
							}

							hand.shuffleClosedTiles();
						}

						if (broadcastEvent)
						{
							EventHub.getInstance()
									.dispatchEvent(TableManagerEvent.createOpenedTileGroupChangedEvent(this, orientation));
						}

						break;

					case KONG:
						/* retrieve related tiles */
						relatedTileIDList = new ArrayList<TileID>();
						// A kong carries three related tiles; a kong on pong turns the matching
						// existing pong group into a kong instead of adding a new group.
						relatedTileIDList.add(dataPackage.getRelatedTile1());
						relatedTileIDList.add(dataPackage.getRelatedTile2());
						relatedTileIDList.add(dataPackage.getRelatedTile3());

						/* create table history entry */
						contributorOrientation = this.getOrientation(dataPackage.getContributingSeatID());
						this.setHistory(new TableHistoryKongEntry(m_CurrentMoveNumber, orientation, contributorOrientation,
								dataPackage.getTargetTileID(), relatedTileIDList, dataPackage.getKongFormation()));

						/* add group */
						if (dataPackage.getKongFormation() == TileGroupFormationType.KONG_ON_PONG)
						{
							hand.transformPongIntoKongOnPong(dataPackage.getTargetTileID());
						}
						else
						{
							hand.addOpenedTileGroup(new TileGroup(dataPackage.getTargetTileID(), dataPackage.getKongFormation(),
									relatedTileIDList));
						}

						if (orientation == Orientation.SELF)
						{
							/* retrieve tiles from the player's hand */
							hand.removeClosedTile(dataPackage.getTargetTileID(), false);
							hand.removeClosedTile(dataPackage.getTargetTileID(), false);
							hand.removeClosedTile(dataPackage.getTargetTileID(), false);
							hand.removeClosedTile(dataPackage.getTargetTileID(), false);

							hand.shuffleClosedTiles();

							if (dataPackage.getTargetTileID() != hand.getNewTile())
							{
								hand.addClosedTile(hand.getNewTile(), true);
							}

							hand.setNewTile(TileID.UNKNOWN);
						}
						else
						{
							// For another player, a covered or exposed kong takes three placeholders
							// from the hidden hand; a kong on pong takes none.
							if (dataPackage.getKongFormation() != TileGroupFormationType.KONG_ON_PONG)
							{
								/* retrieve tiles from the player's hand */
								for (int k = 0; k < 3; k++)
								{
									hand.removeClosedTile(TileID.CONCEALED, false);
								}

								hand.shuffleClosedTiles();
							}

							if (broadcastEvent)
							{
								// When another player adds a tile to a pong, the newest entry is
								// this kong on pong, so processAvailableAction can only report a
								// win on that tile; cruise control submits that win at once.
								if (dataPackage.getKongFormation() == TileGroupFormationType.KONG_ON_PONG)
								{
									ArrayList<TileGroup> possibleFormationList = new ArrayList<TileGroup>();
									short actions = this.processAvailableAction(dataPackage.getActingSeatID(), possibleFormationList);

									if (isCruiseControl())
									{
										if (MahjongAction.contains(actions, MahjongAction.WIN))
										{
											this.submitWinAction();
										}
									}
									else if (actions != MahjongAction.UNKNOWN.getValue())
									{
										pendingMahjongActionEvent = TableManagerEvent.createMahjongActionRequestedEvent(this, actions,
												possibleFormationList);
									}
								}
							}
						}

						if (broadcastEvent)
						{
							EventHub.getInstance()
									.dispatchEvent(TableManagerEvent.createOpenedTileGroupChangedEvent(this, orientation));
						}

						break;

					case LISTEN:
					case DISCARD:
						TileID discardTileID = dataPackage.getDiscardTileID();

						if (orientation == Orientation.SELF)
						{
							TileID newTileID = hand.getNewTile();

							// Discarding a tile other than the drawn one moves the drawn tile into
							// the closed tiles. Discarding the drawn tile leaves them as they are.
							if (discardTileID != newTileID)
							{
								hand.removeClosedTile(discardTileID, false);
								hand.addClosedTile(newTileID, true);
							}
						}
						// Another player with no drawn tile (after a pong or chow) discards a
						// placeholder from the hidden hand.
						else if (!hand.getNewTile().isValid())
						{
							hand.removeClosedTile(TileID.CONCEALED, false);
						}

						hand.setNewTile(TileID.UNKNOWN);

						// The action decides the history entry; a listen entry also keeps the
						// number of tiles left.
						if (dataPackage.getMahjongAction() == MahjongAction.DISCARD)
						{
							this.setHistory(new TableHistoryDiscardEntry(m_CurrentMoveNumber, orientation, discardTileID));
						}
						else if (dataPackage.getMahjongAction() == MahjongAction.LISTEN)
						{
							this.setHistory(new TableHistoryListenEntry(m_CurrentMoveNumber, orientation, discardTileID,
									dataPackage.getNumberOfTilesLeft()));

							// The listening flag stays on the hand, and processAvailableAction
							// then offers that player no further kong, listen, chow or pong; an
							// own listen also switches cruise control on.
							this.setListeningEnabled(orientation, true);

							if (orientation == Orientation.SELF)
							{
								this.setCruiseControlEnabled(true);
							}
						}

						if (broadcastEvent)
						{
							EventHub.getInstance().dispatchEvent(TableManagerEvent.createDiscardTileCompletedEvent(this, orientation));

							// Only other players' discards can be claimed by the local player.
							// Under cruise control only a win is taken automatically, and other
							// claims are passed over without a request.
							if (Orientation.SELF.compareTo(orientation) != 0)
							{
								ArrayList<TileGroup> possibleFormationList = new ArrayList<TileGroup>();
								short actions = this.processAvailableAction(dataPackage.getActingSeatID(), possibleFormationList);

								if (isCruiseControl())
								{
									if (MahjongAction.contains(actions, MahjongAction.WIN))
									{
										this.submitWinAction();
									}
								}
								else if (actions != MahjongAction.UNKNOWN.getValue())
								{
									pendingMahjongActionEvent = TableManagerEvent.createMahjongActionRequestedEvent(this, actions,
											possibleFormationList);
								}
							}
						}

						break;

					case WIN:
						/* create table history entry */
						this.setHistory(new TableHistoryEntry(m_CurrentMoveNumber, orientation, MahjongAction.WIN));
						this.setCruiseControlEnabled(false);
						break;

					case GIVE_UP:
						// Records which actions were given up and on which tile; no hand changes
						// here.
						this.setHistory(new TableHistoryGiveUpEntry(m_CurrentMoveNumber, orientation,
								dataPackage.getGiveUpActions(), dataPackage.getTargetTileID()));
						break;

					case NEW_TILE:
						// Another player drew. Their flowers become visible and their drawn slot
						// becomes a CONCEALED placeholder, which their next discard uses up in
						// place of a closed placeholder.
						for (TileID tileID : dataPackage.getFlowerTileList())
						{
							hand.addFlowerTile(tileID);
						}

						hand.setNewTile(TileID.CONCEALED);

						this.setHistory(new TableHistoryNewTileEntry(m_CurrentMoveNumber, orientation));

						if (broadcastEvent)
						{
							EventHub.getInstance().dispatchEvent(TableManagerEvent.createNewTileCompletedEvent(this, orientation));
						}

						break;

					case MY_NEW_TILE:
						for (TileID tileID : dataPackage.getFlowerTileList())
						{
							hand.addFlowerTile(tileID);
						}

						// The local draw is known, so the real tile ID fills the drawn slot and
						// its history entry.
						hand.setNewTile(dataPackage.getNewTileID());

						this.setHistory(new TableHistoryMyNewTileEntry(m_CurrentMoveNumber, orientation,
								dataPackage.getNewTileID(), dataPackage.getLastKongFormation()));

						if (broadcastEvent)
						{
							ArrayList<TileGroup> possibleFormationList = new ArrayList<TileGroup>();
							short actions = this.processAvailableAction(dataPackage.getActingSeatID(), possibleFormationList);

							// With nothing to claim, cruise control throws the drawn tile straight
							// back; with options, it takes only a win; without cruise control, any
							// option becomes a request event.
							if (actions == MahjongAction.UNKNOWN.getValue())
							{
								if (this.isCruiseControl())
								{
									this.submitDiscardAction(dataPackage.getNewTileID());
								}
							}
							else if (isCruiseControl())
							{
								if (MahjongAction.contains(actions, MahjongAction.WIN))
								{
									this.submitWinAction();
								}
							}
							else
							{
								pendingMahjongActionEvent = TableManagerEvent.createMahjongActionRequestedEvent(this, actions,
										possibleFormationList);
							}

							// The new-tile event follows any automatic submission made above.
							EventHub.getInstance().dispatchEvent(TableManagerEvent.createNewTileCompletedEvent(this, orientation));
						}

						break;
				}
			}

			/* task of processing the action is completed */
			if (broadcastEvent)
			{
				EventHub.getInstance()
						.dispatchEvent(TableManagerEvent.createMahjongActionCompletedEvent(this, m_CurrentMoveNumber));

				if (pendingMahjongActionEvent != null)
				{
					EventHub.getInstance().dispatchEvent(pendingMahjongActionEvent);
				}
			}
		} /* do */ while (false);
	}

	/**
	 * Raises the change event only on a real change, so setting the same state twice is silent.
	 */
	private void changeActivityState(TableActivityState newState)
	{
		if (m_TableActivityState != newState)
		{
			m_TableActivityState = newState;
			EventHub.getInstance().dispatchEvent(TableManagerEvent.createChangeTableActivityStateEvent(this, newState));
		}
	}

	// ---------------------------------------------------------------------------------------------------- IEventListener
	// =====================================================================================================================

	@Override
	public void configureEventListener()
	{
		// Only game messages are subscribed; handleTask still checks the key before casting.
		EventHub.getInstance().addEventListener(wizq.mjtw.event.Enums.EventKey.GAME_MESSAGE_RECEIVED, this);
	}

	@Override
	public void deconfigureEventListener()
	{
		// Removes this listener from every key it was registered for.
		EventHub.getInstance().removeAllEventListeners(this);
	}

	public void enterTable(int tableID)
	{
		// The ID is stored before the request goes out, so the replies and pushes that follow are
		// matched against it.
		m_CurrentTableID = tableID;
		m_ConnectionManager.enterTable(m_CurrentTableID);
	}

	public boolean isUserInTable(int userID)
	{
		// Constants.INVALID_ID never counts as present, even if a seat is stored with it.
		return (!(userID == Constants.INVALID_ID)) && m_OrientationUserIDTable.containsValue(userID);
	}

	/**
	 * Finds the tile involved in the given move from the history. The result is UNKNOWN for move
	 * numbers up to 0, for a move not in the history, and for actions that carry no tile here,
	 * such as NEW_TILE, WIN or GIVE_UP.
	 */
	private TileID getActionTileID(int moveNumber)
	{
		TileID tileID = TileID.UNKNOWN;

		do
		{
			if (moveNumber <= 0)
			{
				break;
			}

			TableHistoryEntry entry = this.getHistory(moveNumber);

			if (entry == null)
			{
				break;
			}

			switch (entry.getMahjongAction())
			{
				case PONG:
					tileID = ((TableHistoryPongEntry) entry).getTileID();
					break;

				case CHOW:
					tileID = ((TableHistoryChowEntry) entry).getTileID();
					break;

				case KONG:
					tileID = ((TableHistoryKongEntry) entry).getTileID();
					break;

				case LISTEN:
				case DISCARD:
					// A listen entry is read through the discard entry type, the same as a plain
					// discard.
					tileID = ((TableHistoryDiscardEntry) entry).getDiscardedTileID();
					break;

				case MY_NEW_TILE:
					tileID = ((TableHistoryMyNewTileEntry) entry).getTileID();
					break;
			}
		} while (false);

		return tileID;
	}

	/**
	 * Finds who acted in the given move; UNKNOWN in the same cases as getActionTileID.
	 */
	private Orientation getActionOrientation(int moveNumber)
	{
		Orientation orientation = Orientation.UNKNOWN;

		do
		{
			if (moveNumber <= 0)
			{
				break;
			}

			TableHistoryEntry entry = this.getHistory(moveNumber);

			if (entry == null)
			{
				break;
			}

			orientation = entry.getOrientation();
		} while (false);

		return orientation;
	}

	/**
	 * Actor of the latest accepted move; UNKNOWN before the first move, since the move number is
	 * then 0.
	 */
	public Orientation getCurrentActionOrientation()
	{
		return this.getActionOrientation(m_CurrentMoveNumber);
	}

	private TileID getCurrentActionTileID()
	{
		return this.getActionTileID(m_CurrentMoveNumber);
	}

	public int getCurrentActionTimeLimit()
	{
		return m_ActionTimeLimit;
	}

	public GameMode getCurrentGameMode()
	{
		return m_GameMode;
	}

	public int getCurrentGoldPerFan()
	{
		// Gold per fan of the current price setting, or 0 before a settings reply.
		return (m_CurrentTablePriceSetting == null ? 0 : m_CurrentTablePriceSetting.getGoldPerFan());
	}

	public int getCurrentGoldPerRound()
	{
		return (m_CurrentTablePriceSetting == null ? 0 : m_CurrentTablePriceSetting.getGoldPerRound());
	}

	private MahjongAction getCurrentMahjongAction()
	{
		return this.getMahjongAction(m_CurrentMoveNumber);
	}

	public int getCurrentNumberOfRounds()
	{
		return m_NumberOfRounds;
	}

	public void getCurrentTable()
	{
		// Sends the request; the answer arrives in handleTask as GET_CURRENT_TABLE_A.
		m_ConnectionManager.getCurrentTable();
	}

	/**
	 * Returns the orientation that holds the server's EAST seat, or UNKNOWN before startRound has
	 * built the seat map.
	 */
	public Orientation getDealerOrientation()
	{
		Orientation orientation = Orientation.UNKNOWN;

		if (m_SeatIDOrientationTable.containsKey(SeatID.EAST))
		{
			orientation = m_SeatIDOrientationTable.get(SeatID.EAST);
		}

		return orientation;
	}

	public short getDiceResult1()
	{
		return m_DiceResult1;
	}

	public short getDiceResult2()
	{
		return m_DiceResult2;
	}

	public short getDiceResult3()
	{
		return m_DiceResult3;
	}

	/**
	 * Lazily creates the hand for any orientation, UNKNOWN included, so callers never get null and
	 * a first lookup leaves a new empty hand in the table.
	 */
	public Hand getHand(Orientation orientation)
	{
		Hand hand;

		if (m_HandTable.containsKey(orientation))
		{
			/* the hand has been created before */
			hand = m_HandTable.get(orientation);
		}
		else
		{
			/* create the first hand for this seat */
			hand = new Hand();
			m_HandTable.put(orientation, hand);
		}

		return hand;
	}

	/**
	 * Scans from the newest entry backwards and returns the first one with this move number, or
	 * null when there is none.
	 */
	public TableHistoryEntry getHistory(int moveNumber)
	{
		TableHistoryEntry entry = null;
		int numberOfHistories = m_CompleteHistoryList.size();

		for (int i = numberOfHistories - 1; i >= 0; i--)
		{
			TableHistoryEntry thisEntry = m_CompleteHistoryList.get(i);

			if (thisEntry.getMoveNumber() == moveNumber)
			{
				entry = thisEntry;
				break;
			}
		}

		return entry;
	}

	/**
	 * DISCARD and LISTEN entries count, a listen being a discard too. The same holds for
	 * getLastDiscardOrientation and getLastDiscardTileID.
	 */
	public TableHistoryDiscardEntry getLastDiscardHistoryEntry()
	{
		// Walks back from the newest entry until it meets a discard or listen; null if the round
		// has none yet.
		TableHistoryDiscardEntry entry = null;
		int numberOfHistories = m_CompleteHistoryList.size();

		for (int i = numberOfHistories - 1; i >= 0; i--)
		{
			TableHistoryEntry thisEntry = m_CompleteHistoryList.get(i);

			if (thisEntry.getMahjongAction() == MahjongAction.DISCARD || thisEntry.getMahjongAction() == MahjongAction.LISTEN)
			{
				entry = (TableHistoryDiscardEntry) thisEntry;
				break;
			}
		}

		return entry;
	}

	public TableHistoryEntry getLastNewTileHistoryEntry()
	{
		// Latest draw by anyone, whether another player's NEW_TILE or the local MY_NEW_TILE; null
		// if none.
		TableHistoryEntry entry = null;
		int numberOfHistories = m_CompleteHistoryList.size();

		for (int i = numberOfHistories - 1; i >= 0; i--)
		{
			TableHistoryEntry thisEntry = m_CompleteHistoryList.get(i);

			if (thisEntry.getMahjongAction() == MahjongAction.NEW_TILE
					|| thisEntry.getMahjongAction() == MahjongAction.MY_NEW_TILE)
			{
				entry = thisEntry;
				break;
			}
		}

		return entry;
	}

	public TableHistoryEntry getLastWinHistoryEntry()
	{
		// Latest win entry, or null; a round normally holds at most one.
		TableHistoryEntry entry = null;
		int numberOfHistories = m_CompleteHistoryList.size();

		for (int i = numberOfHistories - 1; i >= 0; i--)
		{
			TableHistoryEntry thisEntry = m_CompleteHistoryList.get(i);

			if (thisEntry.getMahjongAction() == MahjongAction.WIN)
			{
				entry = thisEntry;
				break;
			}
		}

		return entry;
	}

	public Orientation getLastDiscardOrientation()
	{
		// Actor of the latest discard or listen, or UNKNOWN when no tile has been discarded yet.
		Orientation orientation = Orientation.UNKNOWN;
		int numberOfHistories = m_CompleteHistoryList.size();

		for (int i = numberOfHistories - 1; i >= 0; i--)
		{
			TableHistoryEntry thisEntry = m_CompleteHistoryList.get(i);

			if (thisEntry.getMahjongAction() == MahjongAction.DISCARD || thisEntry.getMahjongAction() == MahjongAction.LISTEN)
			{
				orientation = ((TableHistoryDiscardEntry) thisEntry).getOrientation();
				break;
			}
		}

		return orientation;
	}

	public TileID getLastDiscardTileID()
	{
		// Tile of the latest discard or listen, or UNKNOWN when there is none.
		TileID tileID = TileID.UNKNOWN;
		int numberOfHistories = m_CompleteHistoryList.size();

		for (int i = numberOfHistories - 1; i >= 0; i--)
		{
			TableHistoryEntry thisEntry = m_CompleteHistoryList.get(i);

			if (thisEntry.getMahjongAction() == MahjongAction.DISCARD || thisEntry.getMahjongAction() == MahjongAction.LISTEN)
			{
				tileID = ((TableHistoryDiscardEntry) thisEntry).getDiscardedTileID();
				break;
			}
		}

		return tileID;
	}

	public boolean isNPCEnabled()
	{
		return m_IsNPCEnabled;
	}

	public TableHistoryEntry getHistoryFromIndex(int index)
	{
		// Reads by list position, which follows move order because the list is kept sorted; a
		// position outside the list throws IndexOutOfBoundsException.
		return m_CompleteHistoryList.get(index);
	}

	public int getHistoryIndex(int moveNumber)
	{
		// Position of the newest entry with this move number, or -1 when absent; pairs with
		// getHistoryFromIndex.
		int index = -1;

		if (m_CompleteHistoryList.size() > 0)
		{
			for (int i = m_CompleteHistoryList.size() - 1; i >= 0; i--)
			{
				TableHistoryEntry thisEntry = m_CompleteHistoryList.get(i);

				if (thisEntry.getMoveNumber() == moveNumber)
				{
					index = i;
					break;
				}
			}
		}

		return index;
	}

	public int getLeavePenalty()
	{
		// The penalty reported is the current setting's minimum gold needed, or 0 before settings
		// arrive.
		return (m_CurrentTablePriceSetting == null ? 0 : m_CurrentTablePriceSetting.getMinimumGoldNeeded());
	}

	/**
	 * Action of the given move; UNKNOWN for move numbers up to 0 or moves missing from the
	 * history.
	 */
	private MahjongAction getMahjongAction(int moveNumber)
	{
		MahjongAction mahjongAction = MahjongAction.UNKNOWN;

		do
		{
			if (moveNumber <= 0)
			{
				break;
			}

			TableHistoryEntry entry = this.getHistory(moveNumber);

			if (entry == null)
			{
				break;
			}

			mahjongAction = entry.getMahjongAction();
		} while (false);

		return mahjongAction;
	}

	/**
	 * Local seat, the one mapped to SELF; UNKNOWN before startRound has built the seat map.
	 */
	private SeatID getMySeatID()
	{
		SeatID mySeatID = SeatID.UNKNOWN;
		Enumeration<SeatID> enumeration = m_SeatIDOrientationTable.keys();

		while (enumeration.hasMoreElements())
		{
			SeatID seatID = enumeration.nextElement();

			if (m_SeatIDOrientationTable.get(seatID) == Orientation.SELF)
			{
				mySeatID = seatID;
				break;
			}
		}

		return mySeatID;
	}

	public int getNumberOfEmptySeats()
	{
		// Assumes four seats; for example three seated players leave one empty seat.
		return 4 - this.getNumberOfPlayers();
	}

	public int getNumberOfHistory()
	{
		return m_CompleteHistoryList.size();
	}

	public int getNumberOfPlayers()
	{
		// Counts orientations holding a real user ID; seats cleared by removeUser are no longer in
		// the table at all.
		int headcount = 0;
		Enumeration<Orientation> enumeration = m_OrientationUserIDTable.keys();

		while (enumeration.hasMoreElements())
		{
			Orientation orientation = enumeration.nextElement();
			Integer id = m_OrientationUserIDTable.get(orientation);

			if (id.intValue() != Constants.INVALID_ID)
			{
				headcount++;
			}
		}

		return headcount;
	}

	public int getNumberOfTilesLeft()
	{
		return m_NumberOfTilesLeft;
	}

	public Orientation getOrientation(SeatID seatID)
	{
		Orientation orientation = Orientation.UNKNOWN;

		if (m_SeatIDOrientationTable.containsKey(seatID))
		{
			orientation = m_SeatIDOrientationTable.get(seatID);
		}

		return orientation;
	}

	/**
	 * Returns the first orientation whose user ID equals the given one, or UNKNOWN when no seat
	 * holds it.
	 */
	public Orientation getOrientationFromUserID(Integer userID)
	{
		Orientation targetOrientation = Orientation.UNKNOWN;
		Enumeration<Orientation> enumeration = m_OrientationUserIDTable.keys();

		while (enumeration.hasMoreElements())
		{
			Orientation orientation = enumeration.nextElement();

			if (m_OrientationUserIDTable.get(orientation).intValue() == userID.intValue())
			{
				targetOrientation = orientation;
				break;
			}
		}

		return targetOrientation;
	}

	/**
	 * Constants.INVALID_ID when nobody is recorded for the orientation.
	 */
	public int getPlayingUserID(Orientation orientation)
	{
		Integer userID = null;

		if (m_OrientationUserIDTable.containsKey(orientation))
		{
			userID = m_OrientationUserIDTable.get(orientation);
		}

		return (userID == null ? Constants.INVALID_ID : userID.intValue());
	}

	/**
	 * Picks the affordable setting with the highest minimum gold, falling back to the first listed
	 * setting when none is affordable, and -1 for an empty list. With minimums 100 and 1000 in
	 * list order: 500 gold picks the first, since 500 < 1000; 1500 gold picks the second; 50 gold
	 * matches nothing and keeps the first through the fallback.
	 */
	public int getRecommendedPriceIndex(int goldAmount)
	{
		int index = -1;
		int highestRequirementAmount = 0;

		for (TablePriceSetting setting : m_TablePriceSettingList)
		{
			if (goldAmount >= setting.getMinimumGoldNeeded() && highestRequirementAmount <= setting.getMinimumGoldNeeded())
			{
				index = setting.getPriceIndex();
				highestRequirementAmount = setting.getMinimumGoldNeeded();
			}
			else
			{
				if (index < 0)
				{
					index = setting.getPriceIndex();
					highestRequirementAmount = setting.getMinimumGoldNeeded();
				}
			}
		}

		return index;
	}

	public int getNumberOfPriceIndex()
	{
		// Number of price settings, 0 if the list is missing.
		return (m_TablePriceSettingList == null) ? 0 : m_TablePriceSettingList.size();
	}

	public TablePriceSetting getTablePriceSettingWithOrderIndex(int orderIndex)
	{
		// Null for a missing list or a position outside it, instead of throwing.
		return ((m_TablePriceSettingList == null || orderIndex < 0 || orderIndex >= m_TablePriceSettingList.size()) ? null
				: m_TablePriceSettingList.get(orderIndex));
	}

	/**
	 * Searches by price index rather than position; when several settings share an index the last
	 * one wins, and none gives null.
	 */
	public TablePriceSetting getTablePriceSetting(int priceIndex)
	{
		TablePriceSetting targetSetting = null;

		for (TablePriceSetting setting : m_TablePriceSettingList)
		{
			if (priceIndex == setting.getPriceIndex())
			{
				targetSetting = setting;
			}
		}

		return targetSetting;
	}

	public int getRecommendedDealerCount()
	{
		// A fixed choice of 1, independent of the table or the gold amount.
		return 1;
	}

	public int getNumberOfDealerCount()
	{
		return (m_AvailableDealerCountList == null) ? 0 : m_AvailableDealerCountList.size();
	}

	public int getDealerCountWithOrderIndex(int orderIndex)
	{
		// 0 for a missing list or a position outside it.
		return ((m_AvailableDealerCountList == null || orderIndex < 0 || orderIndex >= m_AvailableDealerCountList.size()) ? 0
				: m_AvailableDealerCountList.get(orderIndex));
	}

	public TableActivityState getTableActivityState()
	{
		return m_TableActivityState;
	}

	// ---------------------------------------------------------------------------------------------------- IEventListener
	// =====================================================================================================================

	@Override
	public void handleTask(Event event)
	{
		// Routes each game message by command inside a do/while(false) so a break ends handling;
		// messages with any other key are ignored.
		do
		{
			if (((GameEvent) event).getKey() != wizq.mjtw.event.Enums.EventKey.GAME_MESSAGE_RECEIVED)
			{
				break;
			}

			GameProtocolEvent protocolEvent = (GameProtocolEvent) event;

			switch (protocolEvent.getCommandBytes())
			{
				// A play-now or current-table reply returns the table the player ended up at.
				case PLAY_NOW_A:
				case GET_CURRENT_TABLE_A:
				{
					ResponseProtocolEvent responseEvent = (ResponseProtocolEvent) protocolEvent;

					if (responseEvent.getReturnCode() != Enums.ReturnCode.SUCCESS)
					{
						/* notify that the request has failed */
						EventHub.getInstance().dispatchEvent(
								TableManagerEvent.createEnterTableRequestFailedEvent(this, responseEvent.getReturnMessage()));
						break;
					}
					else
					{
						TableEntryDataPackage tableDataPackage = (TableEntryDataPackage) protocolEvent
								.getGameProtocolDataPackage();

						/* retrieve the ID of the entered table */
						m_CurrentTableID = tableDataPackage.getTableID();

						// A successful reply can still carry Constants.INVALID_ID, meaning no
						// table; that path also resets and reports failure. Either way old seats,
						// hands and history are cleared before any event goes out.
						if (m_CurrentTableID == Constants.INVALID_ID)
						{
							/* clear stuff if ID is invalid */
							this.reset();
							EventHub.getInstance().dispatchEvent(
									TableManagerEvent.createEnterTableRequestFailedEvent(this, responseEvent.getReturnMessage()));
							break;
						}

						/* clear stuff */
						this.reset();

						/* go fetch information about the entered table */
						EventHub.getInstance().dispatchEvent(TableManagerEvent.createEnterTableRequestSucceedEvent(this));
					}

					break;
				}

				// Settings reply: a table already at GAME_RESULT is reported as left at once,
				// without storing any settings.
				case GET_TABLE_SETTINGS_A:
				{
					ResponseProtocolEvent responseEvent = (ResponseProtocolEvent) protocolEvent;

					do
					{
						if (responseEvent.getReturnCode() == Enums.ReturnCode.SUCCESS)
						{
							TableSettingsDataPackage tableDataPackage = (TableSettingsDataPackage) protocolEvent
									.getGameProtocolDataPackage();

							TableState currentTableState = tableDataPackage.getTableState();

							if (currentTableState == TableState.GAME_RESULT)
							{
								EventHub.getInstance().dispatchEvent(TableManagerEvent.createLeaveTableCompletedEvent(this, true));
								break;
							}

							/* retrieve and save table settings */
							m_NumberOfRounds = tableDataPackage.getNumberOfRounds();
							m_ActionTimeLimit = tableDataPackage.getActionTimeLimit();
							m_GameMode = tableDataPackage.getGameMode();
							m_PriceIndex = tableDataPackage.getPriceIndex();
							m_IsNPCEnabled = tableDataPackage.isNPCEnabled();

							// Null when no setting has this price index, which makes the gold
							// getters return 0.
							m_CurrentTablePriceSetting = this.getTablePriceSetting(m_PriceIndex);

							/* notify that the table settings have changed */
							EventHub.getInstance().dispatchEvent(TableManagerEvent.createTableInfoChangedEvent(this));

							// Straight after reset the state is UNKNOWN, so a first settings reply
							// for a WAITING or READY_TO_COUNTDOWN table lands in
							// WAITING_FOR_PLAYERS; a later user-added push that brings the count
							// to four then starts the countdown.
							switch (currentTableState)
							{
								case WAITING:
								case READY_TO_COUNTDOWN:

									/* if the seats are full, start the countdown */
									if (this.isTableReadyToStart())
									{
										this.changeActivityState(TableActivityState.COUNTDOWN_TO_START);
									}
									else
									{
										/* if table isn't full, wait for more people to come */
										this.changeActivityState(TableActivityState.WAITING_FOR_PLAYERS);
									}

									break;

								// Rejoining a running table: READ_HISTORY is set, then
								// GET_ROUND_HISTORY_A and GET_TILE_ACTION_HISTORY_A rebuild the
								// round.
								case GETTING_GAME_DATA:
								case PLAYING:

									/*
									 * the table has already started, it's time to get the history and continue the round
									 */
									this.changeActivityState(TableActivityState.READ_HISTORY);
									this.requestRoundAndTileActionHistory();

									break;

								case ROUND_RESULT:
									// Between rounds the client waits for the next server push.
									this.changeActivityState(TableActivityState.WAIT_FOR_SERVER_RESPONSE);
									break;

								case GAME_RESULT:
									this.leaveTable();
									break;
							}
						}
					} while (false);

					break;
				}

				// The user list is rebuilt from scratch in reply order, each user taking the first
				// empty orientation, so the first listed user gets SELF. The settings request sent
				// last continues the table-entry chain.
				case GET_TABLE_USERS_A:
				{
					ResponseProtocolEvent responseEvent = (ResponseProtocolEvent) protocolEvent;

					if (responseEvent.getReturnCode() == Enums.ReturnCode.SUCCESS)
					{
						TableUserListDataPackage tableDataPackage = (TableUserListDataPackage) protocolEvent
								.getGameProtocolDataPackage();
						ArrayList<TableUserDataPackage> dataPackageList = tableDataPackage.getTableUserDataPackageList();

						/* refresh players at the table */
						m_OrientationUserIDTable.clear();

						ArrayList<Integer> userList = new ArrayList<Integer>();

						for (TableUserDataPackage tableUserDataPackage : dataPackageList)
						{
							this.setPlayerInRandomEmptySeat(tableUserDataPackage.getUserID());
							userList.add(new Integer(tableUserDataPackage.getUserID()));
						}

						EventHub.getInstance().dispatchEvent(TableManagerEvent.createTableUserChangedEvent(this, userList));

						/*
						 * get table settings, such as game mode, table price etc
						 */
						m_ConnectionManager.getTableSettings(m_CurrentTableID);
					}

					break;
				}

				// A successful enter clears old state before the success event, so listeners start
				// from an empty table.
				case ENTER_TABLE_A:
				{
					ResponseProtocolEvent responseEvent = (ResponseProtocolEvent) protocolEvent;

					if (responseEvent.getReturnCode() != Enums.ReturnCode.SUCCESS)
					{
						/* notify that the request has failed */
						EventHub.getInstance().dispatchEvent(
								TableManagerEvent.createEnterTableRequestFailedEvent(this, responseEvent.getReturnMessage()));
						break;
					}
					else
					{
						/* clear stuff */
						this.reset();

						/* notify that entering the table is successful */
						EventHub.getInstance().dispatchEvent(TableManagerEvent.createEnterTableRequestSucceedEvent(this));
					}

					break;
				}

				// The new user takes the first empty orientation; the countdown starts only from
				// WAITING_FOR_PLAYERS once four players are seated.
				case TABLE_USER_ADDED_P:
				{
					PushProtocolEvent pushEvent = (PushProtocolEvent) protocolEvent;
					TableUserDataPackage tableUserDataPackage = (TableUserDataPackage) pushEvent.getGameProtocolDataPackage();

					Integer userID = new Integer(tableUserDataPackage.getUserID());
					this.setPlayerInRandomEmptySeat(userID);

					ArrayList<Integer> userList = new ArrayList<Integer>();
					userList.add(new Integer(userID));

					EventHub.getInstance().dispatchEvent(TableManagerEvent.createTableUserChangedEvent(this, userList));

					if (this.isTableReadyToStart())
					{
						this.changeActivityState(TableActivityState.COUNTDOWN_TO_START);
					}

					break;
				}

				// On success nothing happens here; leaving completes when the user-removed push
				// for the local user arrives.
				case LEAVE_TABLE_A:
				{
					ResponseProtocolEvent responseEvent = (ResponseProtocolEvent) protocolEvent;

					if (responseEvent.getReturnCode() != Enums.ReturnCode.SUCCESS)
					{
						/* notify that the request has failed */
						EventHub.getInstance().dispatchEvent(TableManagerEvent.createLeaveTableCompletedEvent(this, false));
					}
					/* else: just wait for the table user removed push... */

					break;
				}

				// The local user is recognised through UserManager's ID, not m_SelfUserID. Leaving
				// only clears the table ID; seats, hands and history stay until the next reset.
				case TABLE_USER_REMOVED_P:
				{
					UserIDDataPackage userIDDataPackage = (UserIDDataPackage) ((PushProtocolEvent) protocolEvent)
							.getGameProtocolDataPackage();
					Integer userID = new Integer(userIDDataPackage.getUserID());

					/* check if it's about myself */
					if (UserManager.getInstance().getMyUserID() == userID.intValue())
					{
						m_CurrentTableID = Constants.INVALID_ID;
						EventHub.getInstance().dispatchEvent(TableManagerEvent.createLeaveTableCompletedEvent(this, true));
					}
					else
					{
						/* remove the player from the table */
						this.removeUser(userID);

						ArrayList<Integer> userList = new ArrayList<Integer>();
						userList.add(new Integer(userID));

						EventHub.getInstance().dispatchEvent(TableManagerEvent.createTableUserChangedEvent(this, userList));
					}

					break;
				}

				// The server has finished sending game data, so play resumes.
				case GET_GAME_DATA_COMPLETED_A:
					this.changeActivityState(TableActivityState.GAME_PLAYING);
					break;

				case SUBMIT_TILE_ACTION_P:
					SubmitTileActionPushDataPackage submitTileActionPushDataPackage = (SubmitTileActionPushDataPackage) ((PushProtocolEvent) protocolEvent)
							.getGameProtocolDataPackage();

					// A tile action arriving in any other state, for example after a history
					// replay, also moves the table to GAME_PLAYING, before it is applied so that
					// automatic actions may be sent.
					/* a tile action means the game is being played */
					if (this.getTableActivityState() != TableActivityState.GAME_PLAYING)
					{
						this.changeActivityState(TableActivityState.GAME_PLAYING);
					}

					this.processTileAction(submitTileActionPushDataPackage, true);

					break;

				// A fresh game or round builds seats and hands without replaying moves, then moves
				// to PREPARE_INTERFACE.
				case START_GAME_P:
				case START_ROUND_P:

					StartRoundDataPackage startRoundDataPackage = (StartRoundDataPackage) ((PushProtocolEvent) protocolEvent)
							.getGameProtocolDataPackage();

					this.startRound(startRoundDataPackage, false);

					this.changeActivityState(TableActivityState.PREPARE_INTERFACE);

					/* notify that the round has started */
					EventHub.getInstance().dispatchEvent(TableManagerEvent.createStartRoundCompletedEvent(this));
					break;

				// Applied only for the current table and round while GAME_PLAYING, so a duplicate
				// push finds SHOW_ROUND_RESULT and is ignored. Each listed user's closed tiles are
				// replaced with the revealed ones and their gold moves by the delta, for example
				// 1000 with a delta of -300 becomes 700.
				case ROUND_RESULT_P:

					RoundResultPushDataPackage roundResultPushDataPackage = (RoundResultPushDataPackage) ((PushProtocolEvent) protocolEvent)
							.getGameProtocolDataPackage();

					if (m_CurrentTableID == roundResultPushDataPackage.getTableID()
							&& m_RoundID == roundResultPushDataPackage.getRoundID()
							&& this.getTableActivityState() == TableActivityState.GAME_PLAYING)
					{
						/* update the state of the table */
						this.changeActivityState(TableActivityState.SHOW_ROUND_RESULT);

						Enumeration<Integer> userIDEnumeration = roundResultPushDataPackage.getRoundResultUserMap().keys();

						while (userIDEnumeration.hasMoreElements())
						{
							Integer userID = userIDEnumeration.nextElement();
							RoundResultUser roundResultUser = roundResultPushDataPackage.getRoundResultUserMap().get(userID);
							// A user ID not at the table maps to UNKNOWN, and getHand then creates
							// a separate hand under UNKNOWN.
							Orientation orientation = TableManager.getInstance().getOrientationFromUserID(userID);

							/* update hand */
							Hand hand = TableManager.getInstance().getHand(orientation);

							hand.replaceClosedTileList(roundResultUser.getClosedTileList());

							User user = UserManager.getInstance().getUser(userID);

							UserManager.getInstance().setGameMoney(userID, (user.getGameMoney() + roundResultUser.getDeltaGold()));
						}

						// One user-info event covers all gold changes above.
						UserManager.getInstance().dispatchUserInfoChangedEvent();

						EventHub.getInstance().dispatchEvent(
								TableManagerEvent.createRoundResultRequestEvent(this, roundResultPushDataPackage.getRoundResult(),
										roundResultPushDataPackage.getWinTileID(), roundResultPushDataPackage.getScoreSetsMap(),
										roundResultPushDataPackage.getRoundResultUserMap(),
										roundResultPushDataPackage.getDealerRelatedScoreSetsMap(),
										roundResultPushDataPackage.getNormalLossAmount(),
										roundResultPushDataPackage.getDealerLossAmount()));
					}

					break;

				case GAME_RESULT_P:

					GameResultPushDataPackage gameResultPushDataPackage = (GameResultPushDataPackage) ((PushProtocolEvent) protocolEvent)
							.getGameProtocolDataPackage();

					// The game result is taken only right after a round result has been shown for
					// this table.
					if (m_CurrentTableID == gameResultPushDataPackage.getTableID()
							&& this.getTableActivityState() == TableActivityState.SHOW_ROUND_RESULT)
					{
						/* update the state of the table */
						this.changeActivityState(TableActivityState.SHOW_GAME_RESULT);

						EventHub.getInstance().dispatchEvent(
								TableManagerEvent.createGameResultRequestEvent(this, gameResultPushDataPackage.getGameResultUserList()));
					}

					break;

				// Round history for a rejoin: startRound with resume true also requests the tile
				// actions of this round.
				case GET_ROUND_HISTORY_A:
					ResponseProtocolEvent responseEvent = (ResponseProtocolEvent) protocolEvent;

					if (responseEvent.getReturnCode() == Enums.ReturnCode.SUCCESS)
					{
						startRoundDataPackage = (StartRoundDataPackage) responseEvent.getGameProtocolDataPackage();

						this.startRound(startRoundDataPackage, true);

						/* notify that the round has started */
						EventHub.getInstance().dispatchEvent(TableManagerEvent.createStartRoundCompletedEvent(this));
					}

					break;

				case GET_TILE_ACTION_HISTORY_A:
					if (((ResponseProtocolEvent) protocolEvent).getReturnCode() == Enums.ReturnCode.SUCCESS)
					{
						GetTileActionHistoryDataPackage getTileActionHistoryDataPackage = (GetTileActionHistoryDataPackage) protocolEvent
								.getGameProtocolDataPackage();

						if (getTileActionHistoryDataPackage.getTableID() == m_CurrentTableID
								&& getTileActionHistoryDataPackage.getRoundID() == m_RoundID)
						{
							// Replays the recorded actions in order with broadcasting off,
							// rebuilding hands and history without events or automatic
							// submissions; one refresh event follows.
							int numberOfActions = getTileActionHistoryDataPackage.getNumberOfActions();

							for (int i = 0; i < numberOfActions; i++)
							{
								SubmitTileActionPushDataPackage pushDataPackage = getTileActionHistoryDataPackage
										.getTileActionDataPackageWithIndex(i);

								this.processTileAction(pushDataPackage, false);
							}

							/* notify that history has been loaded */
							EventHub.getInstance().dispatchEvent(TableManagerEvent.createRefreshActionHistoryEvent(this));

							// Only a table already in GAME_PLAYING, for example after a tile
							// action push or GET_GAME_DATA_COMPLETED_A arrived while the history
							// was loading, switches to waiting; a table still in READ_HISTORY
							// stays there.
							if (this.getTableActivityState() == TableActivityState.GAME_PLAYING)
							{
								/* change state to wait for server response */
								this.changeActivityState(TableActivityState.WAIT_FOR_SERVER_RESPONSE);
							}
						}
					}

					break;

				// Reports the penalty leave result either way; no state is cleared here.
				case PENALTY_LEAVE_TABLE_A:
					ResponseProtocolEvent leaveEvent = (ResponseProtocolEvent) protocolEvent;

					if (leaveEvent.getReturnCode() != Enums.ReturnCode.SUCCESS)
					{
						/* notify that the request has failed */
						EventHub.getInstance().dispatchEvent(TableManagerEvent.createPenaltyLeaveTableCompletedEvent(this, false));
					}
					else
					{
						/* notify that the request has succeeded */
						EventHub.getInstance().dispatchEvent(TableManagerEvent.createPenaltyLeaveTableCompletedEvent(this, true));
					}

					break;
			}
		} while (false);
	}

	/**
	 * Reads the flag kept on the hand; getHand never returns null, so the null check always
	 * passes.
	 */
	public boolean isListening(Orientation orientation)
	{
		boolean isListening = false;
		Hand hand = this.getHand(orientation);

		if (hand != null)
		{
			isListening = hand.isListening();
		}

		return isListening;
	}

	public boolean isPenalizingLeaver()
	{
		// These states mean a round is under way or about to continue, so leaving goes through the
		// penalty request.
		return (m_TableActivityState == TableActivityState.GAME_PLAYING
				|| m_TableActivityState == TableActivityState.SHOW_ROUND_RESULT
				|| m_TableActivityState == TableActivityState.WAIT_FOR_SERVER_RESPONSE
				|| m_TableActivityState == TableActivityState.READ_HISTORY);
	}

	private boolean isTableReadyToStart()
	{
		// Only a table waiting for players counts, so a full table already in countdown or play
		// does not restart the countdown.
		return (m_TableActivityState == TableActivityState.WAITING_FOR_PLAYERS && this.getNumberOfPlayers() == 4);
	}

	public void leaveTable()
	{
		// The state at call time decides between a penalty leave and a plain leave.
		if (this.isPenalizingLeaver())
		{
			m_ConnectionManager.penaltyLeaveTable(m_CurrentTableID);
		}
		else
		{
			m_ConnectionManager.leaveTable(m_CurrentTableID);
		}
	}

	public void playNow(GameMode gameMode, int tablePricingIndex, int numberOfRounds)
	{
		m_ConnectionManager.playNow(gameMode, tablePricingIndex, numberOfRounds);
	}

	public void playNow(int goldAmount)
	{
		// Uses NEWBIE mode and the stored round count, which is the default until a settings reply
		// sets it.
		int index = this.getRecommendedPriceIndex(goldAmount);
		this.playNow(GameMode.NEWBIE, index, m_NumberOfRounds);
	}

	/**
	 * Returns a bitmask of the actions the local player may take in answer to the newest history
	 * entry, and appends candidate groups to the caller's list. seatID is the seat that acted and
	 * only matters for the chow rule. An empty history yields MahjongAction.UNKNOWN.
	 */
	private short processAvailableAction(SeatID seatID, ArrayList<TileGroup> possibleFormationList)
	{
		short actionMask = MahjongAction.UNKNOWN.getValue();

		if (m_CompleteHistoryList.size() == 0)
		{
			return actionMask;
		}

		// The list is sorted by move number, so this is the latest move.
		TableHistoryEntry lastHistoryEntry = m_CompleteHistoryList.get(m_CompleteHistoryList.size() - 1);

		boolean hasFollowUpEvent = false;
		TileID targetTileID = TileID.UNKNOWN;
		boolean isKongOnPongTile = false;
		boolean isAfterAction = false;
		Hand myHand = this.getHand(Orientation.SELF);

		switch (lastHistoryEntry.getMahjongAction())
		{
			case PONG:
			case CHOW:
				/* I received after chow/pong, check if can listen */
				hasFollowUpEvent = true;
				// After the local player's own pong or chow the hand's drawn tile is the one
				// tested for a listen, and no win or kong check follows.
				targetTileID = myHand.getNewTile();
				isAfterAction = true;
				break;

			/* only a kong on pong has a follow-up: check if can win with the added tile */
			case KONG:
				TableHistoryKongEntry entry = (TableHistoryKongEntry) lastHistoryEntry;

				targetTileID = entry.getTileID();

				// An exposed or covered kong leaves hasFollowUpEvent false, so the mask stays
				// UNKNOWN.
				if (entry.getFormationType() == TileGroupFormationType.KONG_ON_PONG)
				{
					hasFollowUpEvent = true;
					isKongOnPongTile = true;
				}

				break;

			/*
			 * tile discarded, check if can chow, or pong, or expose kong, or check can win
			 */
			case LISTEN:
				hasFollowUpEvent = true;

				TableHistoryListenEntry listenEntry = (TableHistoryListenEntry) lastHistoryEntry;

				targetTileID = listenEntry.getDiscardedTileID();
				break;

			case DISCARD:
				hasFollowUpEvent = true;
				/* get the discarded tile ID */
				TableHistoryDiscardEntry discardEntry = (TableHistoryDiscardEntry) lastHistoryEntry;

				targetTileID = discardEntry.getDiscardedTileID();
				break;

			case MY_NEW_TILE:
				hasFollowUpEvent = true;

				TableHistoryMyNewTileEntry myNewTileEntry = (TableHistoryMyNewTileEntry) lastHistoryEntry;

				targetTileID = myNewTileEntry.getTileID();
				break;

			default:
				break;
		}

		if (hasFollowUpEvent)
		{
			// Own draw and own pong or chow go here; discards, listens and kongs on pong by others
			// go to the else branch.
			if (lastHistoryEntry.getMahjongAction() == MahjongAction.MY_NEW_TILE || isAfterAction)
			{
				/*
				 * case 1: self drawn: new tile from myself case 2: discarded after pong/chow/new tile (map to event above):
				 * new tile for myself
				 */

				/* no kong or listen once i'm already listening */
				if (myHand.isListening() == false)
				{
					if (false == isAfterAction)
					{
						if (Evaluator.checkIfHandCanSelfKong(myHand, targetTileID, possibleFormationList))
						{
							/* i can add/covered self kong */
							actionMask = (short) ((byte) actionMask | (byte) MahjongAction.KONG.getValue());
						}
					}

					if (Evaluator.quickCheckForAnyListeningTile(myHand, targetTileID))
					{
						/* i can listen */
						actionMask = (short) ((byte) actionMask | (byte) MahjongAction.LISTEN.getValue());
					}
				}
			}
			else
			{
				/*
				 * case 2: discarded after new tile (map to event above): new tile for other players
				 */

				TileID myDiscardTile = TileID.UNKNOWN;

				// The local player's own last discard, if that was their latest action, may not be
				// claimed back with a chow, pong or kong.
				if (myHand.getNumberOfHistoryEntries() > 0)
				{
					TableHistoryEntry myLastEntry = myHand.getTableHistoryEntry(myHand.getNumberOfHistoryEntries() - 1);

					if (myLastEntry.getMahjongAction() == MahjongAction.DISCARD)
					{
						myDiscardTile = ((TableHistoryDiscardEntry) myLastEntry).getDiscardedTileID();
					}
				}

				// Listening hands, the tile added to a pong, an empty wall and the player's own
				// last discard all rule out chow, pong and exposed kong; only the win check below
				// can still apply.
				if (myHand.isListening() == false && isKongOnPongTile == false && m_NumberOfTilesLeft > 0
						&& targetTileID != myDiscardTile)
				{
					// A chow is only allowed when the local seat comes right after the acting
					// seat.
					if (SeatID.getNextSeatID(seatID) == this.getMySeatID())
					{
						if (Evaluator.checkIfHandCanBeInOrder(myHand, targetTileID, possibleFormationList))
						{
							/* i can chow this */
							actionMask = (short) ((byte) actionMask | (byte) MahjongAction.CHOW.getValue());
						}
					}

					// A pong refused earlier this turn on the same tile is not offered again.
					if (myHand.hasGivenUpPongThisTurn(targetTileID) == false)
					{
						/* check if i can pong this: has not given up pong before */
						if (Evaluator.checkIfHandCanBePong(myHand, targetTileID, possibleFormationList))
						{
							/* i can pong this */
							actionMask = (short) ((byte) actionMask | (byte) MahjongAction.PONG.getValue());
						}
					}

					if (Evaluator.checkIfHandCanBeExposedKong(myHand, targetTileID, possibleFormationList))
					{
						/* i can expose kong */
						actionMask = (short) ((byte) actionMask | (byte) MahjongAction.KONG.getValue());
					}
				}
			}

			// The win check covers discards, listens, own draws and a tile added to a pong, but
			// not the moment after an own pong or chow, and it skips a tile the player already
			// passed up for a win this turn.
			if (isAfterAction == false && myHand.hasGivenUpEatThisTurn(targetTileID) == false)
			{
				/* check if can win */
				if (Evaluator.checkEdible(myHand, targetTileID))
				{
					/* i can declare win this */
					actionMask = (short) ((byte) actionMask | (byte) MahjongAction.WIN.getValue());
				}
			}
		}

		return actionMask;
	}

	public ArrayList<ListenHandInfo> getMyListenHandInfo()
	{
		Hand hand = this.getHand(Orientation.SELF);

		// Asks the evaluator for the local hand's listen details.
		return Evaluator.getListenHandInfoList(hand);
	}

	public boolean isCruiseControl()
	{
		return m_IsCruiseControl;
	}

	public void setCruiseControlEnabled(boolean enabled)
	{
		// The event fires only on a real change, so repeated calls with the same value are silent.
		if (m_IsCruiseControl != enabled)
		{
			m_IsCruiseControl = enabled;
			EventHub.getInstance().dispatchEvent(TableManagerEvent.createCruiseControlChangedEvent(this));
		}
	}

	private void removeUser(Integer userID)
	{
		// An ID not seated maps to UNKNOWN and nothing is removed.
		Orientation orientation = this.getOrientationFromUserID(userID);

		if (orientation.isValid())
		{
			m_OrientationUserIDTable.remove(orientation);
		}
	}

	public void requestRoundAndTileActionHistory()
	{
		// Answered in handleTask as GET_ROUND_HISTORY_A, which then requests the tile action
		// history.
		m_ConnectionManager.getRoundHistory(m_CurrentTableID);
	}

	public void requestTableUsersAndSettings()
	{
		// First step of the entry chain: the user list reply then asks for the table settings.
		m_ConnectionManager.getTableUsers(m_CurrentTableID);
	}

	/**
	 * Clears seats, hands and history and sets the state to UNKNOWN without an event. Cruise
	 * control is turned off first and may raise its event. Settings, table ID, round ID and move
	 * numbers are kept.
	 */
	private void reset()
	{
		this.setCruiseControlEnabled(false);
		m_GameMode = GameMode.UNKNOWN;
		m_TableActivityState = TableActivityState.UNKNOWN;
		m_HandTable.clear();
		m_OrientationUserIDTable.clear();
		m_CompleteHistoryList.clear();
		m_SeatIDOrientationTable.clear();
	}

	private void setHistory(TableHistoryEntry entry)
	{
		// Each entry goes to the acting hand's own history and to the full list; the full list is
		// re-sorted every time, so entries added out of order still end up in move order.
		Hand hand = this.getHand(entry.getOrientation());

		/* record history in hand by player */
		hand.addTableHistoryEntry(entry);

		/* record history in complete list */
		m_CompleteHistoryList.add(entry);

		Collections.sort(m_CompleteHistoryList, new HistoryListComparator<TableHistoryEntry>());
	}

	public void setListeningEnabled(Orientation orientation, boolean isListening)
	{
		Hand hand = this.getHand(orientation);

		// Always true because getHand creates missing hands.
		if (hand != null)
		{
			hand.setListeningEnabled(isListening);
		}
	}

	public void setCurrentWind(short currentWind)
	{
		m_CurrentWind = currentWind;
	}

	public void setCurrentDealerCount(int currentDealerCount)
	{
		m_CurrentDealerCount = currentDealerCount;
	}

	public int getCurrentWind()
	{
		return m_CurrentWind;
	}

	public int getCurrentDealerCount()
	{
		return m_CurrentDealerCount;
	}

	public void setOrientation(int userID, Orientation orientation)
	{
		this.setOrientation(new Integer(userID), orientation);
	}

	public void setOrientation(Integer userID, Orientation orientation)
	{
		// Overwrites any user already stored for this orientation.
		m_OrientationUserIDTable.put(orientation, userID);
	}

	private void setPlayerInRandomEmptySeat(int userID)
	{
		this.setPlayerInRandomEmptySeat(new Integer(userID));
	}

	/**
	 * Despite the name the order is fixed: the first of SELF, NEXT_FAMILY, OPPOSITE_FAMILY,
	 * LAST_FAMILY without a user is taken. With all four taken the user is not seated.
	 */
	private void setPlayerInRandomEmptySeat(Integer userID)
	{
		Orientation[] orientationList = new Orientation[]
		{ Orientation.SELF, Orientation.NEXT_FAMILY, Orientation.OPPOSITE_FAMILY, Orientation.LAST_FAMILY };

		for (Orientation orientation : orientationList)
		{
			int existingID = this.getPlayingUserID(orientation);

			if (existingID == Constants.INVALID_ID)
			{
				/* take the first orientation with no id */
				this.setOrientation(userID, orientation);
				break;
			}
		}
	}

	public void setPrepared()
	{
		// Sends a ready signal for the current table.
		m_ConnectionManager.setPrepared(m_CurrentTableID);
	}

	public void setSelfID(int userID)
	{
		m_SelfUserID = userID;
	}

	/**
	 * Creates the collections, the four fixed price settings and the dealer counts, and registers
	 * for messages last, after every field it uses is ready.
	 */
	private void start()
	{
		m_ConnectionManager = ConnectionManager.getInstance();
		m_HandTable = new Hashtable<Orientation, Hand>();
		m_OrientationUserIDTable = new Hashtable<Orientation, Integer>();
		m_CompleteHistoryList = new ArrayList<TableHistoryEntry>();
		m_SeatIDOrientationTable = new Hashtable<SeatID, Orientation>();
		m_TablePriceSettingList = new ArrayList<TablePriceSetting>(Arrays.asList(new TablePriceSetting[]
		{ new TablePriceSetting(1, 50, 100, 600), new TablePriceSetting(4, 500, 1000, 8000),
				new TablePriceSetting(6, 1500, 3000, 24000), new TablePriceSetting(9, 5000, 10000, 80000) }));
		m_AvailableDealerCountList = new ArrayList<Integer>(Arrays.asList(new Integer[]
		{ 1, 4 }));

		this.configureEventListener();
	}

	/**
	 * Starts or resumes a round: clears all table state, maps server seats to orientations around
	 * the local seat, seats users, builds hands and flowers and stores dice. With resume true it
	 * then requests this round's tile actions.
	 */
	private void startRound(StartRoundDataPackage startRoundDataPackage, boolean resume)
	{
		/* retrieve and store round ID */
		m_RoundID = startRoundDataPackage.getRoundID();

		/* reset move number */
		m_CurrentMoveNumber = 0;
		m_NextMoveNumber = 0;

		this.setCruiseControlEnabled(false);

		ArrayList<TileID> myClosedTiles;
		int numberOfClosedTiles;
		Hand myHand;

		/* refresh hand table */
		m_HandTable.clear();

		/* refresh player at table */
		m_OrientationUserIDTable.clear();

		/* refresh history */
		m_CompleteHistoryList.clear();

		m_SeatIDOrientationTable.clear();

		/* check seat user ID table */
		if (startRoundDataPackage.getSeatUserIDTable().containsValue(m_SelfUserID))
		{
			SeatID seatID = SeatID.UNKNOWN;
			Orientation orientation = Orientation.SELF;

			Enumeration<SeatID> seatTableEnumeration = startRoundDataPackage.getSeatUserIDTable().keys();

			while (seatTableEnumeration.hasMoreElements())
			{
				SeatID thisSeatID = seatTableEnumeration.nextElement();

				if (startRoundDataPackage.getSeatUserIDTable().containsKey(thisSeatID))
				{
					if (startRoundDataPackage.getSeatUserIDTable().get(thisSeatID).intValue() == m_SelfUserID)
					{
						seatID = thisSeatID;
						break;
					}
				}
			}

			// From the local seat, three steps of getNextSeatID and getNextOrientation map the
			// remaining seats; the seat after the local one gets the orientation after SELF, and
			// so on.
			m_SeatIDOrientationTable.put(seatID, orientation);

			/* set orientation */
			for (int i = 0; i < 3; i++)
			{
				seatID = SeatID.getNextSeatID(seatID);
				orientation = Orientation.getNextOrientation(orientation);

				m_SeatIDOrientationTable.put(seatID, orientation);
			}

			// Users can be placed by orientation only once the seat map above is complete.
			seatTableEnumeration = startRoundDataPackage.getSeatUserIDTable().keys();

			while (seatTableEnumeration.hasMoreElements())
			{
				SeatID thisSeatID = seatTableEnumeration.nextElement();
				Orientation thisOrientation = m_SeatIDOrientationTable.get(thisSeatID);
				int userID = startRoundDataPackage.getSeatUserIDTable().get(thisSeatID);

				m_OrientationUserIDTable.put(thisOrientation, userID);
			}

			/* add closed tiles to my hand */
			myClosedTiles = startRoundDataPackage.getClosedTileList();
			numberOfClosedTiles = myClosedTiles.size();

			// Only the local hand gets real tiles; the other three hands are built with
			// Constants.TILE_PER_PLAYER.
			myHand = new Hand();

			for (int i = 0; i < numberOfClosedTiles; i++)
			{
				myHand.addClosedTile(myClosedTiles.get(i), false);
			}

			myHand.shuffleClosedTiles();
			m_HandTable.put(Orientation.SELF, myHand);

			m_HandTable.put(Orientation.LAST_FAMILY, new Hand(Constants.TILE_PER_PLAYER));
			m_HandTable.put(Orientation.NEXT_FAMILY, new Hand(Constants.TILE_PER_PLAYER));
			m_HandTable.put(Orientation.OPPOSITE_FAMILY, new Hand(Constants.TILE_PER_PLAYER));

			this.setCurrentWind(startRoundDataPackage.getCurrentWind());
			this.setCurrentDealerCount(startRoundDataPackage.getDealerCount());

			// Flowers are assigned through getOrientationFromUserID, so the user table must
			// already be filled above.
			Enumeration<Integer> userIDEnumeration = startRoundDataPackage.getUserFlowerTable().keys();

			while (userIDEnumeration.hasMoreElements())
			{
				Integer userID = userIDEnumeration.nextElement();
				Orientation userOrientation = this.getOrientationFromUserID(userID);
				Hand hand = this.getHand(userOrientation);

				ArrayList<TileID> flowerList = startRoundDataPackage.getUserFlowerTable().get(userID);

				for (TileID tileID : flowerList)
				{
					hand.addFlowerTile(tileID);
				}
			}

			/* get dice result numbers */
			m_DiceResult1 = startRoundDataPackage.getDiceResult1();
			m_DiceResult2 = startRoundDataPackage.getDiceResult2();
			m_DiceResult3 = startRoundDataPackage.getDiceResult3();

			/* read history */
			if (resume)
			{
				m_ConnectionManager.getTileActionHistory(m_CurrentTableID, m_RoundID);
			}
		}
	}

	/**
	 * Allowed only right after a discard (a listen discard too), with exactly three tiles that
	 * include the discarded one.
	 * The caller's list is sorted in place. The server receives the discarded tile first, then the
	 * others in ascending value: {B, T, A} with A < B and T discarded sends {T, A, B}. Every entry
	 * equal to T is dropped from the tail, so a list holding T twice sends two tiles.
	 */
	public void submitChowAction(ArrayList<TileID> tileIDList)
	{
		do
		{
			if (this.getCurrentMahjongAction() != MahjongAction.DISCARD && this.getCurrentMahjongAction() != MahjongAction.LISTEN)
			{
				break;
			}

			TileID actionTileID = this.getCurrentActionTileID();

			if (!(tileIDList.contains(actionTileID) && tileIDList.size() == 3))
			{
				break;
			}

			Collections.sort(tileIDList, new Comparator<TileID>()
			{
				@Override
				public int compare(TileID e1, TileID e2)
				{
					return (e1.getValue() < e2.getValue() ? -1 : 1);
				}
			});

			ArrayList<TileID> newList = new ArrayList<TileID>();
			newList.add(actionTileID);

			for (int i = 0; i < tileIDList.size(); i++)
			{
				TileID tileID = tileIDList.get(i);

				if (tileID != actionTileID)
				{
					newList.add(tileID);
				}
			}

			// Sent with the next move number the server expects.
			m_ConnectionManager.submitTileAction(m_CurrentTableID, m_RoundID, m_NextMoveNumber, MahjongAction.CHOW, newList);
		} while (false);
	}

	/**
	 * Sends a discard only while GAME_PLAYING and only when the local player's latest action was a
	 * draw, pong or chow, meaning it is their turn to discard; otherwise nothing is sent.
	 */
	public void submitDiscardAction(TileID tileID)
	{
		do
		{
			if (m_TableActivityState != TableActivityState.GAME_PLAYING)
			{
				break;
			}

			Hand myHand = this.getHand(Orientation.SELF);
			int numberOfEntries = myHand.getNumberOfHistoryEntries();

			if (numberOfEntries == 0)
			{
				break;
			}

			TableHistoryEntry lastEntry = myHand.getTableHistoryEntry(numberOfEntries - 1);

			if (!(lastEntry.getMahjongAction() == MahjongAction.MY_NEW_TILE
					|| lastEntry.getMahjongAction() == MahjongAction.PONG || lastEntry.getMahjongAction() == MahjongAction.CHOW))
			{
				break;
			}

			m_ConnectionManager.submitTileAction(m_CurrentTableID, m_RoundID, m_NextMoveNumber, MahjongAction.DISCARD, tileID);
		} while (false);
	}

	public void submitGameDataCompleted()
	{
		m_ConnectionManager.getGameDataCompleted(m_CurrentTableID);
	}

	/**
	 * Sent without checking state or the current move.
	 */
	public void submitGiveUpAction()
	{
		m_ConnectionManager.submitTileAction(m_CurrentTableID, m_RoundID, m_NextMoveNumber, MahjongAction.GIVE_UP);
	}

	/**
	 * The tile list is passed to the server as given, without checks.
	 */
	public void submitKongAction(ArrayList<TileID> tileIDList)
	{
		m_ConnectionManager.submitTileAction(m_CurrentTableID, m_RoundID, m_NextMoveNumber, MahjongAction.KONG, tileIDList);
	}

	public void submitListenAction(TileID tileID)
	{
		do
		{
			if (m_TableActivityState != TableActivityState.GAME_PLAYING)
			{
				break;
			}

			Hand myHand = this.getHand(Orientation.SELF);
			int numberOfEntries = myHand.getNumberOfHistoryEntries();

			if (numberOfEntries == 0)
			{
				break;
			}

			TableHistoryEntry lastEntry = myHand.getTableHistoryEntry(numberOfEntries - 1);

			if (!(lastEntry.getMahjongAction() == MahjongAction.MY_NEW_TILE
					|| lastEntry.getMahjongAction() == MahjongAction.PONG || lastEntry.getMahjongAction() == MahjongAction.CHOW))
			{
				break;
			}

			m_ConnectionManager.submitTileAction(m_CurrentTableID, m_RoundID, m_NextMoveNumber, MahjongAction.LISTEN, tileID);
		} while (false);
	}

	/**
	 * Claims the tile of the current move, sending three copies of it, without checking the state
	 * or the hand.
	 */
	public void submitPongAction()
	{
		TileID actionTileID = this.getCurrentActionTileID();
		ArrayList<TileID> tileIDList = new ArrayList<TileID>();
		tileIDList.add(actionTileID);
		tileIDList.add(actionTileID);
		tileIDList.add(actionTileID);

		m_ConnectionManager.submitTileAction(m_CurrentTableID, m_RoundID, m_NextMoveNumber, MahjongAction.PONG, tileIDList);
	}

	/**
	 * The claimed tile is the current move's tile: the discarded tile, the drawn tile, or the tile
	 * added to a pong.
	 */
	public void submitWinAction()
	{
		TileID targetTileID = this.getCurrentActionTileID();

		m_ConnectionManager.submitTileAction(m_CurrentTableID, m_RoundID, m_NextMoveNumber, MahjongAction.WIN, targetTileID);
	}

	public void startGameWithFakePlayers()
	{
		m_ConnectionManager.startGameWithFakePlayers(m_CurrentTableID);
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized TableManager getInstance()
	{
		if (s_TableManager == null)
		{
			s_TableManager = new TableManager();
		}

		return s_TableManager;
	}

	/* orders history entries by move number */
	private class HistoryListComparator<T> implements Comparator<TableHistoryEntry>
	{
		@Override
		public int compare(TableHistoryEntry e1, TableHistoryEntry e2)
		{
			return (e1.getMoveNumber() < e2.getMoveNumber() ? -1 : 1);
		}
	}

	/**
	 * Fills the table with fixed sample data: users 1 to 4 in the four orientations, 100 discard
	 * entries of CHARACTER_1 with moves 0 to 99 cycling through the orientations, eight flowers
	 * and 13 closed tiles per hand, and one covered kong group object shared by all four hands.
	 */
	public void fillTestData()
	{
		this.setOrientation(1, Orientation.SELF);
		this.setOrientation(2, Orientation.NEXT_FAMILY);
		this.setOrientation(3, Orientation.OPPOSITE_FAMILY);
		this.setOrientation(4, Orientation.LAST_FAMILY);
		this.setPlayerInRandomEmptySeat(1);
		this.setPlayerInRandomEmptySeat(2);
		this.setPlayerInRandomEmptySeat(3);
		this.setPlayerInRandomEmptySeat(4);

		int moveNumber = 0;

		for (int i = 0; i < 25; i++)
		{
			this.setHistory(
					new TableHistoryDiscardEntry(moveNumber++, Orientation.SELF, TileID.CHARACTER_1));
			this.setHistory(
					new TableHistoryDiscardEntry(moveNumber++, Orientation.NEXT_FAMILY, TileID.CHARACTER_1));
			this.setHistory(new TableHistoryDiscardEntry(moveNumber++, Orientation.OPPOSITE_FAMILY,
					TileID.CHARACTER_1));
			this.setHistory(
					new TableHistoryDiscardEntry(moveNumber++, Orientation.LAST_FAMILY, TileID.CHARACTER_1));
		}

		for (int i = 0; i < 8; i++)
		{
			Hand hand = this.getHand(Orientation.SELF);
			hand.addFlowerTile(TileID.FLOWER_BAMBOO);

			hand = this.getHand(Orientation.LAST_FAMILY);
			hand.addFlowerTile(TileID.FLOWER_BAMBOO);

			hand = this.getHand(Orientation.NEXT_FAMILY);
			hand.addFlowerTile(TileID.FLOWER_BAMBOO);

			hand = this.getHand(Orientation.OPPOSITE_FAMILY);
			hand.addFlowerTile(TileID.FLOWER_BAMBOO);
		}

		for (int i = 0; i < 13; i++)
		{
			Hand hand = this.getHand(Orientation.SELF);
			hand.addClosedTile(TileID.CHARACTER_1, false);
			hand.setNewTile(TileID.CHARACTER_1);

			hand = this.getHand(Orientation.LAST_FAMILY);
			hand.addClosedTile(TileID.CONCEALED, false);
			hand.setNewTile(TileID.CONCEALED);

			hand = this.getHand(Orientation.NEXT_FAMILY);
			hand.addClosedTile(TileID.CONCEALED, false);
			hand.setNewTile(TileID.CONCEALED);

			hand = this.getHand(Orientation.OPPOSITE_FAMILY);
			hand.addClosedTile(TileID.CONCEALED, false);
			hand.setNewTile(TileID.CONCEALED);
		}

		for (int i = 0; i < 1; i++)
		{
			ArrayList<TileID> tileList = new ArrayList<TileID>();
			tileList.add(TileID.CHARACTER_1);
			tileList.add(TileID.CHARACTER_1);
			tileList.add(TileID.CHARACTER_1);
			tileList.add(TileID.CHARACTER_1);

			TileGroup tileGroup = new TileGroup(TileID.CHARACTER_1, TileGroupFormationType.COVERED_KONG, tileList);

			Hand hand = this.getHand(Orientation.SELF);
			hand.addOpenedTileGroup(tileGroup);

			hand = this.getHand(Orientation.LAST_FAMILY);
			hand.addOpenedTileGroup(tileGroup);

			hand = this.getHand(Orientation.NEXT_FAMILY);
			hand.addOpenedTileGroup(tileGroup);

			hand = this.getHand(Orientation.OPPOSITE_FAMILY);
			hand.addOpenedTileGroup(tileGroup);
		}

		Hand hand = this.getHand(Orientation.SELF);
		hand.setNewTile(TileID.CHARACTER_1);

		hand = this.getHand(Orientation.LAST_FAMILY);
		hand.setNewTile(TileID.CONCEALED);

		hand = this.getHand(Orientation.NEXT_FAMILY);
		hand.setNewTile(TileID.CONCEALED);

		hand = this.getHand(Orientation.OPPOSITE_FAMILY);
		hand.setNewTile(TileID.CONCEALED);
	}
}
