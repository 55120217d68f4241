/*
 * Runs the Android screen for one mahjong table: it turns events from the shared event hub into
 * table manager submissions, dialogs, sounds and redraws of the mahjong surface view. The events
 * subscribed in configureEventListener arrive in handleGameEventTask. Most work that touches
 * dialogs or views is wrapped in small Runnable inner classes and posted with runOnUiThread, while
 * some cases call the surface view directly on the calling thread. A local state field follows the
 * table activity state pushed by the manager; goToState closes whatever the old state showed and
 * opens what the new one needs. A round result waits for both its request event and the end of the
 * win animation, and a self-reposting runnable draws the five-second turn countdown.
 */
package wizq.mjtw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyPPA;

import java.util.ArrayList;
import java.util.Hashtable;

import wizq.mjtw.R;
import wizq.mjtw.com.event.Enums.ConnectionErrorType;
import wizq.mjtw.datamodel.Enums;
import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.RoundResult;
import wizq.mjtw.datamodel.Enums.SetID;
import wizq.mjtw.datamodel.Enums.TableActivityState;
import wizq.mjtw.datamodel.Enums.TileGroupFormationType;
import wizq.mjtw.datamodel.Enums.TileID;
import wizq.mjtw.datamodel.GameResultUser;
import wizq.mjtw.datamodel.ListenHandInfo;
import wizq.mjtw.datamodel.RoundResultUser;
import wizq.mjtw.datamodel.TableHistoryChowEntry;
import wizq.mjtw.datamodel.TableHistoryEntry;
import wizq.mjtw.datamodel.TableHistoryKongEntry;
import wizq.mjtw.datamodel.TableHistoryPongEntry;
import wizq.mjtw.datamodel.TileGroup;
import wizq.mjtw.event.ConnectionManagerEvent;
import wizq.mjtw.event.Enums.EventKey;
import wizq.mjtw.event.GameEvent;
import wizq.mjtw.event.GameProtocolEvent;
import wizq.mjtw.event.TableManagerEvent;
import wizq.mjtw.event.UserInfoChangedEvent;
import wizq.mjtw.event.ViewEvent;
import wizq.mjtw.system.SoundManager;
import wizq.mjtw.system.TableManager;
import wizq.mjtw.system.UserManager;
import wizq.mjtw.ui.render.MahjongSurfaceView;
import wizq.mjtw.ui.view.GameResultDialog;
import wizq.mjtw.ui.view.MahjongActionDialog;
import wizq.mjtw.ui.view.OpenTileGroupSelectionDialog;
import wizq.mjtw.ui.view.RoundResultDialog;
import wizq.mjtw.ui.view.TableWaitingDialog;
import wizq.utils.event.EventHub;
import wizq.utils.event.IEventListener;
import wizq.utils.tools.HelperFunctions;

/**
 * Acts as its own event listener, so every subscribed key comes back through handleGameEventTask;
 * cleanUp unsubscribes before tearing anything down.
 */
public class TableActivity extends UIBasedActivity implements IEventListener {
    /**
     * Each dialog field is null whenever no dialog of that kind exists; the dismiss helpers reset
     * them to null so a later show always builds a fresh dialog.
     */
    private GameResultDialog m_GameResultDialog = null;

    /**
     * Set when the player picks LISTEN, so that the next tile selection is submitted as a listen
     * instead of a discard; cleared by that selection, by the countdown ending, or by cleanUp.
     */
    private boolean m_IsPendingListen = false;
    /**
     * Records that the win animation ended before any round result request arrived, so the request
     * can show its result at once instead of waiting.
     */
    private boolean m_IsRoundResultAnimationFinished = false;
    private MahjongActionDialog m_MahjongActionDialog = null;
    private OpenTileGroupSelectionDialog m_OpenTileGroupSelectionDialog = null;
    private RoundResultDialog m_RoundResultDialog = null;
    /**
     * Holds a round result that arrived before the win animation finished; the
     * MAHJONG_ACTION_ANIMATION_COMPLETED case posts it and resets it to null.
     */
    private ShowRoundResultRunnable m_ShowRoundResultRunnable = null;
    /**
     * Local copy of the table state, changed only in goToState; SELECT_TILE_COMPLETED checks it to
     * allow discards only while GAME_PLAYING.
     */
    private TableActivityState m_TableActivityState = TableActivityState.UNKNOWN;
    private TableWaitingDialog m_TableWaitingDialog = null;
    /**
     * Always the most recently posted countdown tick, because each tick replaces it with its
     * successor; stopTimeoutCounterAnimation removes this one to end the chain.
     */
    private TimeoutCounterRunnable m_TimeoutCounterRunnable = null;

    @Override
    public void configureEventListener() {
        // Every key handled in the switch of handleGameEventTask must be registered here,
        // otherwise its case is never reached.
        EventHub.getInstance().addEventListener(EventKey.CONNECTION_COMPLETED, this);
        EventHub.getInstance().addEventListener(EventKey.COUNTDOWN_ANIMATION_COMPLETED, this);
        EventHub.getInstance().addEventListener(EventKey.SELECT_OPEN_TILE_GROUP_COMPLETED, this);
        EventHub.getInstance().addEventListener(EventKey.SELECT_MAHJONG_ACTION_COMPLETED, this);
        EventHub.getInstance().addEventListener(EventKey.NEW_TILE_COMPLETED, this);
        EventHub.getInstance().addEventListener(EventKey.DISCARD_TILE_COMPLETED, this);
        EventHub.getInstance().addEventListener(EventKey.SELECT_TILE_COMPLETED, this);
        EventHub.getInstance().addEventListener(EventKey.MAHJONG_ACTION_REQUEST, this);
        EventHub.getInstance().addEventListener(EventKey.MAHJONG_ACTION_COMPLETED, this);
        EventHub.getInstance().addEventListener(EventKey.OPENED_TILE_GROUP_CHANGED, this);
        EventHub.getInstance().addEventListener(EventKey.REFRESH_ACTION_HISTORY_COMPLETED, this);
        EventHub.getInstance().addEventListener(EventKey.START_GAME_REQUEST, this);
        EventHub.getInstance().addEventListener(EventKey.GAME_RESULT_REQUEST, this);
        EventHub.getInstance().addEventListener(EventKey.ROUND_RESULT_REQUEST, this);
        EventHub.getInstance().addEventListener(EventKey.LEAVE_TABLE_REQUEST, this);
        EventHub.getInstance().addEventListener(EventKey.LEAVE_TABLE_COMPLETED, this);
        EventHub.getInstance().addEventListener(EventKey.GAME_MESSAGE_RECEIVED, this);
        EventHub.getInstance().addEventListener(EventKey.TABLE_INFO_CHANGED, this);
        EventHub.getInstance().addEventListener(EventKey.START_ROUND_COMPLETED, this);
        EventHub.getInstance().addEventListener(EventKey.START_ROUND_ANIMATION_COMPLETED, this);
        EventHub.getInstance().addEventListener(EventKey.MAHJONG_ACTION_ANIMATION_COMPLETED, this);

        EventHub.getInstance().addEventListener(EventKey.TABLE_USER_CHANGED, this);
        EventHub.getInstance().addEventListener(EventKey.TABLE_ACTIVITY_STATE_CHANGED, this);
        EventHub.getInstance().addEventListener(EventKey.USER_INFO_CHANGED, this);
        EventHub.getInstance().addEventListener(EventKey.CRUISE_CONTROL_CHANGED, this);

        // The superclass registers its own listeners after these.
        super.configureEventListener();
    }

    /**
     * Dispatches on the event key, casting the event to the subtype that key carries; a key paired
     * with a different subtype would throw ClassCastException. All cases except USER_INFO_CHANGED
     * fall through to the superclass call at the end of the method.
     */
    @Override
    public void handleGameEventTask(GameEvent gameEvent) {
        EventKey l_EventKey = gameEvent.getKey();

        switch (l_EventKey) {
        case CONNECTION_COMPLETED: {
            ConnectionManagerEvent l_ConnectionManagerEvent = (ConnectionManagerEvent) gameEvent;
            // Only a failed connection raises the disconnect dialog; a successful one needs no
            // action here.
            if (l_ConnectionManagerEvent.getErrorType() != ConnectionErrorType.NO_ERROR) {
                ConnectionFailedRunnable l_ConnectionFailedRunnable = new ConnectionFailedRunnable();
                this.runOnUiThread(l_ConnectionFailedRunnable);
            }
        }
            break;

        case GAME_MESSAGE_RECEIVED: {
            GameProtocolEvent l_GameProtocolEvent = (GameProtocolEvent) gameEvent;
            processProtocolDataEvent(l_GameProtocolEvent);
        }
            break;

        case USER_INFO_CHANGED: {
            UserInfoChangedEvent l_UserInfoChangedEvent = (UserInfoChangedEvent) gameEvent;
            // The loop breaks at the first changed user who sits at this table, so at most one
            // refresh is posted even when several of them changed.
            for (Integer l_UserID : l_UserInfoChangedEvent.getUserList()) {
                if (TableManager.getInstance().isUserInTable(l_UserID)) {
                    RefreshTableUsersRunnable l_RefreshTableUsersRunnable = new RefreshTableUsersRunnable();
                    this.runOnUiThread(l_RefreshTableUsersRunnable);
                    break;
                }
            }
        }
            // This case hands the event to the superclass itself and returns, so the shared
            // superclass call at the end does not run a second time.
            super.handleGameEventTask(gameEvent);
            return; // Skip following event chain handling.

        case LEAVE_TABLE_REQUEST:
            requestBackToLobby();
            break;

        case LEAVE_TABLE_COMPLETED: {
            TableManagerEvent l_TableManagerEvent = (TableManagerEvent) gameEvent;
            if (l_TableManagerEvent.isSucceed()) {
                // Asks for the account balance before the lobby starts; switching only happens
                // when leaving succeeded, and a failed leave keeps the player at the table.
                UserManager.getInstance().getAccountBalance();

                setActivity(false);
                startActivity(new Intent(this, LobbyActivity.class));
                this.finish();
            }
        }
            break;

        case TABLE_INFO_CHANGED:
            runOnUiThread(new RefreshTableUsersRunnable());
            break;

        case TABLE_USER_CHANGED: {
            TableManagerEvent l_TableManagerEvent = (TableManagerEvent) gameEvent;
            // Passes a new ArrayList built from the event's user list when requesting profiles;
            // the table users are then redrawn on the UI thread.
            UserManager.getInstance().retrieveUserProfile(
                    new ArrayList<Integer>(l_TableManagerEvent.getUserList()));

            RefreshTableUsersRunnable l_RefreshTableUsersRunnable = new RefreshTableUsersRunnable();
            this.runOnUiThread(l_RefreshTableUsersRunnable);
        }
            break;

        case TABLE_ACTIVITY_STATE_CHANGED: {
            TableManagerEvent l_TableManagerEvent = (TableManagerEvent) gameEvent;
            TableActivityState l_TableActivityState = l_TableManagerEvent.getTableActivityState();
            // goToState opens and closes dialogs, so the state change is carried to the UI thread
            // by a runnable instead of being applied on the event thread.
            TableActivityStateChangedRunnable l_TableActivityStateChangedRunnable = new TableActivityStateChangedRunnable(
                    l_TableActivityState);
            this.runOnUiThread(l_TableActivityStateChangedRunnable);
        }
            break;

        case REFRESH_ACTION_HISTORY_COMPLETED: {
            RedrawAllRunnable l_RedrawAllRunnable = new RedrawAllRunnable();
            // The full redraw is posted to the UI thread, while the dealer and table info below
            // are drawn at once on the current thread.
            runOnUiThread(l_RedrawAllRunnable);

            MahjongSurfaceView l_MahjongSurfaceView = (MahjongSurfaceView) this
                    .findViewById(R.id.mahjongSurfaceView);
            l_MahjongSurfaceView.drawDealer();
            l_MahjongSurfaceView.drawTableInfo();
        }
            break;

        // PONG, WIN and GIVE_UP are submitted at once; CHOW and KONG may offer several tile groups
        // and go through group selection first; LISTEN only restricts the hand. In every case the
        // action dialog is closed afterwards.
        case SELECT_MAHJONG_ACTION_COMPLETED: {
            ViewEvent l_ViewEvent = (ViewEvent) gameEvent;
            MahjongAction l_MahjongAction = l_ViewEvent.getMahjongAction();
            switch (l_MahjongAction) {
            case PONG:
                TableManager.getInstance().submitPongAction();
                break;

            case CHOW:
                runOnUiThread(new SelectOpenGroupTileRunnable(MahjongAction.CHOW));
                break;

            case KONG:
                runOnUiThread(new SelectOpenGroupTileRunnable(MahjongAction.KONG));
                break;

            case LISTEN:
                // The flag is set before the runnable is posted, so the next SELECT_TILE_COMPLETED
                // is already treated as the listening discard.
                m_IsPendingListen = true;
                SetUpListeningTileRunnable l_SetUpListeningTileRunnable = new SetUpListeningTileRunnable();
                runOnUiThread(l_SetUpListeningTileRunnable);
                break;

            case WIN:
                TableManager.getInstance().submitWinAction();
                break;

            case GIVE_UP:
                TableManager.getInstance().submitGiveUpAction();
                break;
            }

            dismissMahjongActionDialog();
        }
            break;

        // Carries the tile group the player picked in the selection dialog; the tile list is
        // handed to the manager unchanged.
        case SELECT_OPEN_TILE_GROUP_COMPLETED: {
            ViewEvent l_ViewEvent = (ViewEvent) gameEvent;
            MahjongAction l_MahjongAction = l_ViewEvent.getMahjongAction();
            switch (l_MahjongAction) {
            case CHOW:
                TableManager.getInstance().submitChowAction(l_ViewEvent.getTileIDList());
                break;

            case KONG:
                TableManager.getInstance().submitKongAction(l_ViewEvent.getTileIDList());
                break;
            }

            dismissOpenTileGroupSelectionDialog();
        }
            break;

        case START_ROUND_COMPLETED: {
            // Only the round replayed from the history (a rejoin) skips the starting animation;
            // every round dealt afterwards plays it.
            if (TableManager.getInstance().getTableActivityState() != TableActivityState.READ_HISTORY) {
            	// Reports a started game to the Tapjoy connect instance, then refreshes the whole
            	// table and plays the starting animation.
            	TapjoyConnect.getTapjoyConnectInstance().actionComplete(TapjoyPPA.TJC_START_A_GAME);
            	
                MahjongSurfaceView l_MahjongSurfaceView = (MahjongSurfaceView) this
                        .findViewById(R.id.mahjongSurfaceView);
                l_MahjongSurfaceView.updateAll();
                l_MahjongSurfaceView.playStartingAnimation();
            }
        }
            break;

        // Runs once the starting animation has ended: dealer, table info and flowers are drawn,
        // and only then is the manager told that the game data is complete.
        case START_ROUND_ANIMATION_COMPLETED: {
            MahjongSurfaceView l_MahjongSurfaceView = (MahjongSurfaceView) this
                    .findViewById(R.id.mahjongSurfaceView);
            l_MahjongSurfaceView.drawDealer();
            l_MahjongSurfaceView.drawTableInfo();

            // Flower tiles follow the same order as hands: refresh the model, erase the old
            // drawing, then draw.
            l_MahjongSurfaceView.updateFlowerTiles();
            l_MahjongSurfaceView.clearFlowerTiles();
            l_MahjongSurfaceView.drawFlowerTiles();

            TableManager.getInstance().submitGameDataCompleted();
        }
            break;

        case NEW_TILE_COMPLETED:
        // Both events redraw the hand of the affected seat. A new tile also refreshes that seat's
        // flowers and, for SELF, resets the selected tile; for SELF both restart the countdown.
        // Example: a new tile for SELF redraws the hand, resets the selection, draws flowers and
        // starts the five-second counter, while an opened group for another seat only redraws that
        // hand and the table info.
        case OPENED_TILE_GROUP_CHANGED: {
            TableManagerEvent l_TableManagerEvent = (TableManagerEvent) gameEvent;
            Orientation l_Orientation = l_TableManagerEvent.getTargetOrientation();
            MahjongSurfaceView l_MahjongSurfaceView = (MahjongSurfaceView) this
                    .findViewById(R.id.mahjongSurfaceView);
            l_MahjongSurfaceView.updateHand(l_Orientation);
            l_MahjongSurfaceView.clearHand(l_Orientation);
            l_MahjongSurfaceView.drawHand(l_Orientation);
            l_MahjongSurfaceView.drawTableInfo();

            if (gameEvent.getKey() == EventKey.NEW_TILE_COMPLETED) {
                if (l_Orientation == Orientation.SELF) {
                    l_MahjongSurfaceView.resetSelectedTileIndex();
                }
                l_MahjongSurfaceView.updateFlowerTiles(l_Orientation);
                l_MahjongSurfaceView.drawFlowerTiles(l_Orientation);
            }

            // The countdown only runs for the local player's own turn.
            if (l_Orientation == Orientation.SELF) {
                restartTimeoutCounterAnimation();
            }
        }
            break;

        case DISCARD_TILE_COMPLETED: {
            // A discard ends the turn, so the countdown is stopped before anything is redrawn.
            stopTimeoutCounterAnimation();

            TableManagerEvent l_TableManagerEvent = (TableManagerEvent) gameEvent;
            Orientation l_Orientation = l_TableManagerEvent.getTargetOrientation();
            MahjongSurfaceView l_MahjongSurfaceView = (MahjongSurfaceView) this
                    .findViewById(R.id.mahjongSurfaceView);
            // The last discard is refreshed first, and drawn last so that it ends up on top of the
            // redrawn pile and hand.
            l_MahjongSurfaceView.updateLastDiscardTile();
            l_MahjongSurfaceView.drawDiscardedTiles(l_Orientation);
            l_MahjongSurfaceView.updateHand(l_Orientation);
            l_MahjongSurfaceView.clearHand(l_Orientation);
            l_MahjongSurfaceView.drawHand(l_Orientation);
            if (l_Orientation == Orientation.SELF) {
                l_MahjongSurfaceView.resetSelectedTileIndex();
            }

            l_MahjongSurfaceView.drawLastDiscardTile();

            SoundManager.getInstance(this).play(SoundManager.PASS);
        }
            break;

        // A selected tile is ignored while cruise control is on or outside GAME_PLAYING. A pending
        // listen is used once: the flag is cleared and the tile goes to submitListenAction;
        // otherwise it is a plain discard.
        case SELECT_TILE_COMPLETED:
            if (!TableManager.getInstance().isCruiseControl()) {
                if (m_TableActivityState == TableActivityState.GAME_PLAYING) {
                    ViewEvent l_ViewEvent = (ViewEvent) gameEvent;
                    if (m_IsPendingListen) {
                        m_IsPendingListen = false;
                        TableManager.getInstance().submitListenAction(l_ViewEvent.getTargetTileID());
                    } else {
                        TableManager.getInstance().submitDiscardAction(l_ViewEvent.getTargetTileID());
                    }
                }
            }
            break;

        case ROUND_RESULT_REQUEST: {
            // Close the list of users
            runOnUiThread(new ShowUserProfileRunnable(false));

            // Built on every request. It is shown at once if the win animation already ended or
            // the round is a DRAW, which has no win animation to wait for; otherwise it waits for
            // MAHJONG_ACTION_ANIMATION_COMPLETED. Example: animation first sets the flag, then
            // this request shows the result and clears it. Request first: the runnable is stored,
            // and the animation event posts it.
            TableManagerEvent l_TableManagerEvent = (TableManagerEvent) gameEvent;
            m_ShowRoundResultRunnable = new ShowRoundResultRunnable(
                    l_TableManagerEvent.getRoundResult(),
                    l_TableManagerEvent.getScoreSetsMap(),
                    l_TableManagerEvent.getDealerRelatedScoreSetsMap(),
                    l_TableManagerEvent.getRoundResultUserMap(),
                    l_TableManagerEvent.getNormalLossAmount(),
                    l_TableManagerEvent.getDealerLossAmount(),
                    l_TableManagerEvent.getWinTileID()
                    );

            if (m_IsRoundResultAnimationFinished
                    || l_TableManagerEvent.getRoundResult() == RoundResult.DRAW) {
                // The countdown is stopped only when the result is shown now; a stored result
                // leaves the counter to be stopped later.
                stopTimeoutCounterAnimation();

                this.runOnUiThread(m_ShowRoundResultRunnable);
                // Cleared so that the later animation event finds nothing pending and only sets
                // the flag.
                m_ShowRoundResultRunnable = null;

                m_IsRoundResultAnimationFinished = false;
            }

        }
            break;

        case GAME_RESULT_REQUEST: {
            // Stops the turn countdown before the final game result dialog is posted.
            stopTimeoutCounterAnimation();

            TableManagerEvent l_TableManagerEvent = (TableManagerEvent) gameEvent;
            ShowGameResultDialogRunnable l_ShowGameResultDialogRunnable = new ShowGameResultDialogRunnable(
                    l_TableManagerEvent.getGameResultUserList());
            this.runOnUiThread(l_ShowGameResultDialogRunnable);
            break;
        }

        case MAHJONG_ACTION_REQUEST:
            // Under cruise control no choice dialog is shown and no countdown starts.
            if (!TableManager.getInstance().isCruiseControl()) {
                TableManagerEvent l_TableManagerEvent = (TableManagerEvent) gameEvent;
                MahjongActionRequestRunnable l_MahjongActionRequestRunnable = new MahjongActionRequestRunnable(
                        l_TableManagerEvent.getMahjongActions(), l_TableManagerEvent
                                .getPossibleFormationList());
                this.runOnUiThread(l_MahjongActionRequestRunnable);
            }
            break;

        case MAHJONG_ACTION_COMPLETED: {
            TableManagerEvent l_TableManagerEvent = (TableManagerEvent) gameEvent;
            // The move number selects the history entry that completeMahjongAction reads back from
            // the table manager.
            int l_MoveNumber = l_TableManagerEvent.getMoveNumber();

            completeMahjongAction(l_MoveNumber);

            break;
        }

        case MAHJONG_ACTION_ANIMATION_COMPLETED:
            // We only check for win. Other actions are handled by its own
            // action.
            ViewEvent l_ViewEvent = (ViewEvent) gameEvent;
            if (l_ViewEvent.getMahjongAction() == Enums.MahjongAction.WIN) {
                // If the result is already waiting it is shown now; otherwise the flag tells the
                // coming ROUND_RESULT_REQUEST to show its result immediately.
                if (m_ShowRoundResultRunnable != null) {
                    runOnUiThread(m_ShowRoundResultRunnable);
                    m_ShowRoundResultRunnable = null;

                    m_IsRoundResultAnimationFinished = false;
                } else {
                    m_IsRoundResultAnimationFinished = true;
                }
            }

            break;

        case START_GAME_REQUEST:
            TableManager.getInstance().startGameWithFakePlayers();
            break;

        // Tells the manager this player is ready once the start countdown animation ends.
        case COUNTDOWN_ANIMATION_COMPLETED:
            TableManager.getInstance().setPrepared();
            break;

        case CRUISE_CONTROL_CHANGED: {
            MahjongSurfaceView l_MahjongSurfaceView = (MahjongSurfaceView) this
                    .findViewById(R.id.mahjongSurfaceView);
            // Draws or clears the cruise control overlay to match the manager's current setting.
            if (TableManager.getInstance().isCruiseControl()) {
                l_MahjongSurfaceView.drawCruiseControl();
            } else {
                l_MahjongSurfaceView.clearCruiseControl();
            }
        }
            break;

        }

        // Every case that breaks out of the switch also lets the superclass handle the event.
        super.handleGameEventTask(gameEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before start, because entering INITIALIZE posts work that looks
        // up the surface view.
        this.setContentView(R.layout.table);

        start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Create the menu items from XML
        MenuInflater l_MenuInflater = this.getMenuInflater();
        l_MenuInflater.inflate(R.menu.table_activity_menu, menu);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key the superclass is not called, so the default back handling from
        // onKeyDown does not run; leaving goes through requestBackToLobby instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            requestBackToLobby();

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.leaveTableMenuItem:
            requestBackToLobby();
            return true;

        // Opens the overlay listing the table's users; ROUND_RESULT_REQUEST closes it again.
        case R.id.playerInfoMenuItem:
            // Show the list of users
            runOnUiThread(new ShowUserProfileRunnable(true));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the activity are forwarded to the surface view when it exists; otherwise the
        // default handling applies.
        MahjongSurfaceView l_MahjongSurfaceView = (MahjongSurfaceView) this
                .findViewById(R.id.mahjongSurfaceView);
        if (l_MahjongSurfaceView != null) {
            return l_MahjongSurfaceView.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Leaves at once when leaving carries no penalty; otherwise asks first, with the penalty
     * formatted into the warning text. Yes calls leaveTable, No leaves everything as it was. The
     * switch to the lobby only happens later, when LEAVE_TABLE_COMPLETED reports success.
     */
    public void requestBackToLobby() {
        if (!TableManager.getInstance().isPenalizingLeaver()) {
            TableManager.getInstance().leaveTable();
        } else {
            String l_WarningMessage = String
                    .format(getResources().getString(R.string.leave_table_warning),
                            TableManager.getInstance().getLeavePenalty());

            AlertDialog.Builder l_AlertDialogBuilder = new AlertDialog.Builder(TableActivity.this);
            l_AlertDialogBuilder.setTitle(R.string.app_name);
            l_AlertDialogBuilder.setMessage(l_WarningMessage);
            l_AlertDialogBuilder.setPositiveButton(R.string.yes, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TableManager.getInstance().leaveTable();
                }
            });
            l_AlertDialogBuilder.setNegativeButton(R.string.no, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing.
                }
            });
            l_AlertDialogBuilder.show();
        }
    }

    /**
     * Shows the effects of one completed action read from the history: dialogs close, a tile taken
     * from a discard pile is marked and that pile redrawn, a listen marker is drawn, and five
     * action kinds get a sound and animation. Any other action, such as GIVE_UP, only closes the
     * dialogs.
     */
    private void completeMahjongAction(int p_MoveNumber) {
        MahjongSurfaceView l_MahjongSurfaceView = (MahjongSurfaceView) this
                .findViewById(R.id.mahjongSurfaceView);
        TableHistoryEntry l_TableHistoryEntry = TableManager.getInstance().getHistory(p_MoveNumber);
        Orientation l_Orientation = l_TableHistoryEntry.getOrientation();
        MahjongAction l_MahjongAction = l_TableHistoryEntry.getMahjongAction();
        // Any action ends the chance an open action or group-selection dialog offered, so close it.
        dismissMahjongActionDialog();
        dismissOpenTileGroupSelectionDialog();
        // When the local player melded by pong or chow, the target tile in the closed hand is
        // disabled and the hand redrawn.
        if (l_Orientation == Orientation.SELF) {
            if (l_MahjongAction == MahjongAction.PONG) {
                TileID l_TargetTileID = ((TableHistoryPongEntry) l_TableHistoryEntry).getTileID();
                l_MahjongSurfaceView.setHandClosedTileEnabled(Orientation.SELF, l_TargetTileID,
                        false);
                l_MahjongSurfaceView.clearHand(Orientation.SELF);
                l_MahjongSurfaceView.drawHand(Orientation.SELF);
            } else if (l_MahjongAction == MahjongAction.CHOW) {
                TileID l_TargetTileID = ((TableHistoryChowEntry) l_TableHistoryEntry).getTileID();
                l_MahjongSurfaceView.setHandClosedTileEnabled(Orientation.SELF, l_TargetTileID,
                        false);
                l_MahjongSurfaceView.clearHand(Orientation.SELF);
                l_MahjongSurfaceView.drawHand(Orientation.SELF);
            }
        }

        // Pong, chow and exposed kong each take the contributor's last discard, so that tile is
        // marked taken and the contributor's discard pile is redrawn.
        if (l_MahjongAction == MahjongAction.PONG) {
            TileID l_TargetTileID = ((TableHistoryPongEntry) l_TableHistoryEntry).getTileID();
            Orientation l_ContributorOrientation = ((TableHistoryPongEntry) l_TableHistoryEntry)
                    .getContributorOrientation();
            l_MahjongSurfaceView.setLastDiscardedTileTaken(l_ContributorOrientation,
                    l_TargetTileID, true);
            l_MahjongSurfaceView.clearDiscardedTiles(l_ContributorOrientation);
            l_MahjongSurfaceView.drawDiscardedTiles(l_ContributorOrientation);
        } else if (l_MahjongAction == MahjongAction.KONG) {
            // Only an exposed kong takes a discarded tile; other kong formations leave the discard
            // piles untouched.
            if (((TableHistoryKongEntry) l_TableHistoryEntry).getFormationType() == TileGroupFormationType.EXPOSED_KONG) {
                TileID l_TargetTileID = ((TableHistoryKongEntry) l_TableHistoryEntry).getTileID();
                Orientation l_ContributorOrientation = ((TableHistoryKongEntry) l_TableHistoryEntry)
                        .getContributorOrientation();
                l_MahjongSurfaceView.setLastDiscardedTileTaken(l_ContributorOrientation,
                        l_TargetTileID, true);
                l_MahjongSurfaceView.clearDiscardedTiles(l_ContributorOrientation);
                l_MahjongSurfaceView.drawDiscardedTiles(l_ContributorOrientation);
            }
        } else if (l_MahjongAction == MahjongAction.CHOW) {
            TileID l_TargetTileID = ((TableHistoryChowEntry) l_TableHistoryEntry).getTileID();
            Orientation l_ContributorOrientation = ((TableHistoryChowEntry) l_TableHistoryEntry)
                    .getContributorOrientation();
            l_MahjongSurfaceView.setLastDiscardedTileTaken(l_ContributorOrientation,
                    l_TargetTileID, true);
            l_MahjongSurfaceView.clearDiscardedTiles(l_ContributorOrientation);
            l_MahjongSurfaceView.drawDiscardedTiles(l_ContributorOrientation);
        }

        // A listen redraws the last discard too, since declaring it came with a discard.
        if (l_MahjongAction == MahjongAction.LISTEN) {
            l_MahjongSurfaceView.drawListen(l_Orientation);
            l_MahjongSurfaceView.drawLastDiscardTile();
        }

        // Only these five actions get a sound and an action animation; for WIN,
        // ROUND_RESULT_REQUEST waits for a MAHJONG_ACTION_ANIMATION_COMPLETED event carrying WIN.
        if (l_MahjongAction == MahjongAction.PONG || l_MahjongAction == MahjongAction.KONG
                || l_MahjongAction == MahjongAction.WIN || l_MahjongAction == MahjongAction.LISTEN
                || l_MahjongAction == MahjongAction.CHOW) {
            switch (l_MahjongAction) {
            case CHOW:
                SoundManager.getInstance(this).play(SoundManager.CHOW);
                break;
            case PONG:
                SoundManager.getInstance(this).play(SoundManager.PONG);
                break;
            case KONG:
                SoundManager.getInstance(this).play(SoundManager.KONG);
                break;
            case WIN:
                TableHistoryEntry l_LastNewTileTableHistoryEntry = TableManager.getInstance()
                        .getLastNewTileHistoryEntry();
                TableHistoryEntry l_LastWinTableHistoryEntry = TableManager.getInstance()
                        .getLastWinHistoryEntry();

                // Compares the last win entry with the last new tile entry by move number.
                // Example: new tile at move 40 and win at move 41 means the win came from another
                // player's tile and plays EAT; equal numbers play GRAB_YOURSELF. If either entry
                // is missing, EAT is played.
                if (l_LastNewTileTableHistoryEntry != null && l_LastWinTableHistoryEntry != null) {
                    if (l_LastWinTableHistoryEntry.getMoveNumber() != l_LastNewTileTableHistoryEntry
                            .getMoveNumber()) {
                        SoundManager.getInstance(this).play(SoundManager.EAT);
                    } else {
                        SoundManager.getInstance(this).play(SoundManager.GRAB_YOURSELF);
                    }
                } else {
                    SoundManager.getInstance(this).play(SoundManager.EAT);
                }
                break;
            case LISTEN:
                SoundManager.getInstance(this).play(SoundManager.LISTEN);
                break;
            default:
                break;
            }

            l_MahjongSurfaceView.playMahjongActionAnimation(l_MahjongAction, l_Orientation);
        }
    }

    /**
     * The dismiss helpers can be called repeatedly: they close a dialog only while it shows, and
     * they always drop the reference.
     */
    private void dismissGameResultDialog() {
        if (m_GameResultDialog != null) {
            if (m_GameResultDialog.isShowing()) {
                m_GameResultDialog.dismiss();
            }
            m_GameResultDialog = null;
        }
    }

    private void dismissMahjongActionDialog() {
        if (m_MahjongActionDialog != null) {
            if (m_MahjongActionDialog.isShowing()) {
                m_MahjongActionDialog.dismiss();
            }
            m_MahjongActionDialog = null;
        }
    }

    private void dismissOpenTileGroupSelectionDialog() {
        if (m_OpenTileGroupSelectionDialog != null) {
            if (m_OpenTileGroupSelectionDialog.isShowing()) {
                m_OpenTileGroupSelectionDialog.dismiss();
            }
            m_OpenTileGroupSelectionDialog = null;
        }
    }

    private void dismissRoundResultDialog() {
        if (m_RoundResultDialog != null) {
            if (m_RoundResultDialog.isShowing()) {
                m_RoundResultDialog.dismiss();
            }
            m_RoundResultDialog = null;
        }
    }

    private void dismissTableWaitingDialog() {
        if (m_TableWaitingDialog != null) {
            if (m_TableWaitingDialog.isShowing()) {
                m_TableWaitingDialog.dismiss();
            }
            m_TableWaitingDialog = null;
        }
    }

    /**
     * Runs the exit step for the old state, stores the new one, then runs its entry step. Example:
     * COUNTDOWN_TO_START to GAME_PLAYING closes the waiting dialog, then refreshes the user info.
     * States without an entry here only change the stored value.
     */
    private void goToState(TableActivityState p_NewTableActivityState) {
        switch (m_TableActivityState) {
        case PREPARE_INTERFACE:
        case COUNTDOWN_TO_START:
            dismissTableWaitingDialog();
            break;

        case SHOW_ROUND_RESULT:
            dismissRoundResultDialog();
            break;

        case SHOW_GAME_RESULT:
            dismissGameResultDialog();
            break;
        }

        m_TableActivityState = p_NewTableActivityState;

        switch (m_TableActivityState) {
        case INITIALIZE:
            // Entering INITIALIZE asks the manager for users and settings; their arrival comes
            // back as table events.
            TableManager.getInstance().requestTableUsersAndSettings();
            refreshTableUserInfo();
            break;

        case WAITING_FOR_PLAYERS:
            // Closes any earlier waiting dialog first, since the previous state may not have been
            // one whose exit step closes it.
            dismissTableWaitingDialog();

            m_TableWaitingDialog = new TableWaitingDialog(this);
            m_TableWaitingDialog.show();
            break;

        case GAME_PLAYING:
            refreshTableUserInfo();
            break;
        }
    }

    private void processProtocolDataEvent(GameProtocolEvent p_GameProtocolEvent) {
        p_GameProtocolEvent.getCommandBytes();
    }

    /**
     * The waiting dialog is refreshed directly when it exists, while the profile overlay redraw is
     * posted to the UI thread.
     */
    private void refreshTableUserInfo() {
        if (m_TableWaitingDialog != null) {
            m_TableWaitingDialog.refresh();
        }

        runOnUiThread(new RefreshUserProfileRunnable());
    }

    /**
     * Stopping first keeps a single chain of ticks; the new chain starts again from five seconds.
     */
    private void restartTimeoutCounterAnimation() {
        stopTimeoutCounterAnimation();

        HelperFunctions.traceWriteLine("restarting timeout counter");

        m_TimeoutCounterRunnable = new TimeoutCounterRunnable();
        runOnUiThread(m_TimeoutCounterRunnable);
    }

    /**
     * Listeners are registered before the first state is entered, so events raised by the
     * INITIALIZE requests are delivered here.
     */
    private void start() {
        configureEventListener();

        // Go to the first state
        goToState(TableActivityState.INITIALIZE);
    }

    /**
     * Removes the pending tick if there is one, and always clears the counter drawing, even when
     * no counter was running.
     */
    private void stopTimeoutCounterAnimation() {
        if (m_TimeoutCounterRunnable != null) {
            removeRunnable(m_TimeoutCounterRunnable);
            m_TimeoutCounterRunnable = null;
        }
        HelperFunctions.traceWriteLine("stopping timeout counter");

        MahjongSurfaceView l_MahjongSurfaceView = (MahjongSurfaceView) this
                .findViewById(R.id.mahjongSurfaceView);
        l_MahjongSurfaceView.clearTimeoutCounter();
    }

    /**
     * Unsubscribes first so no new event can post work during teardown, then cancels the pending
     * runnables, closes every dialog, drops a pending listen and disposes the surface view.
     */
    @Override
    protected void cleanUp() {
        deconfigureEventListener();

        // Destruction
        if (m_TimeoutCounterRunnable != null) {
            removeRunnable(m_TimeoutCounterRunnable);
            m_TimeoutCounterRunnable = null;
        }
        if (m_ShowRoundResultRunnable != null) {
            removeRunnable(m_ShowRoundResultRunnable);
            m_ShowRoundResultRunnable = null;
        }
        dismissMahjongActionDialog();
        dismissGameResultDialog();
        dismissRoundResultDialog();
        dismissTableWaitingDialog();
        dismissOpenTileGroupSelectionDialog();
        m_IsPendingListen = false;

        MahjongSurfaceView l_MahjongSurfaceView = (MahjongSurfaceView) this
                .findViewById(R.id.mahjongSurfaceView);
        l_MahjongSurfaceView.dispose();

        super.cleanUp();
    }

    /**
     * Shows the disconnect alert; its OK button returns to the initialization activity and
     * finishes this one.
     */
    private final class ConnectionFailedRunnable implements Runnable {
        public ConnectionFailedRunnable() {
            // Do nothing.
        }

        @Override
        public void run() {
            AlertDialog.Builder l_AlertDialogBuilder = new AlertDialog.Builder(TableActivity.this);
            l_AlertDialogBuilder.setTitle(R.string.app_name);
            l_AlertDialogBuilder.setMessage(R.string.error_disconnected);
            l_AlertDialogBuilder.setPositiveButton(R.string.ok, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setActivity(false);

                    // Go back to initialization activity.
                    Intent l_InitializationActivityIntent = new Intent(TableActivity.this,
                            InitializationActivity.class);
                    startActivity(l_InitializationActivityIntent);

                    // Close the table activity.
                    TableActivity.this.finish();
                }
            });
            l_AlertDialogBuilder.show();
        }
    }

    /**
     * Offers the player the actions the manager allows for the current tile, together with the
     * tile groups those actions could form.
     */
    private final class MahjongActionRequestRunnable implements Runnable {
        private short m_MahjongActions = MahjongAction.UNKNOWN.getValue();
        private ArrayList<TileGroup> m_PossibleFormationList = null;

        public MahjongActionRequestRunnable(short p_MahjongActions,
                ArrayList<TileGroup> p_PossibleFormationList) {
            m_MahjongActions = p_MahjongActions;
            m_PossibleFormationList = p_PossibleFormationList;
        }

        @Override
        public void run() {
            // Any dialog left from an earlier request is closed, so only one action dialog and one
            // selection dialog exist.
            dismissMahjongActionDialog();
            dismissOpenTileGroupSelectionDialog();

            // Display an action dialog for user to choose
            m_MahjongActionDialog = new MahjongActionDialog(TableActivity.this, m_MahjongActions);
            m_MahjongActionDialog.show();

            // Prepare (not display) open tile selection dialog
            m_OpenTileGroupSelectionDialog = new OpenTileGroupSelectionDialog(TableActivity.this,
                    m_PossibleFormationList);

            // The dialog started, start the timeout.
            restartTimeoutCounterAnimation();
        }
    }

    /**
     * Refreshes every model on the surface view and redraws the whole table.
     */
    private final class RedrawAllRunnable implements Runnable {
        @Override
        public void run() {
            MahjongSurfaceView l_MahjongSurfaceView = (MahjongSurfaceView) findViewById(R.id.mahjongSurfaceView);
            l_MahjongSurfaceView.updateAll();
            l_MahjongSurfaceView.redrawAll();
        }
    }

    /**
     * Moves refreshTableUserInfo onto the UI thread; that method then posts the profile redraw as
     * one more runnable.
     */
    private final class RefreshTableUsersRunnable implements Runnable {
        public RefreshTableUsersRunnable() {
            // Do nothing.
        }

        @Override
        public void run() {
            TableActivity.this.refreshTableUserInfo();
        }
    }

    private final class RefreshUserProfileRunnable implements Runnable {
        public RefreshUserProfileRunnable() {
            // Do nothing.
        }

        @Override
        public void run() {
            // Redraws the profile overlay only while it is shown, so a user change never opens it
            // on its own.
            MahjongSurfaceView l_MahjongSurfaceView = (MahjongSurfaceView) findViewById(R.id.mahjongSurfaceView);
            if (l_MahjongSurfaceView.isShowingUserProfile()) {
                l_MahjongSurfaceView.clearUserProfile();
                l_MahjongSurfaceView.drawUserProfile();
            }
        }
    }

    /**
     * Narrows the prepared selection dialog to one action. It does nothing when the dialog is gone
     * or offers no group; with exactly one group it submits that group without showing anything,
     * and with more it shows the dialog. Example: a chow possible in one sequence only is
     * submitted at once, while two possible sequences show the dialog.
     */
    private final class SelectOpenGroupTileRunnable implements Runnable {
        private MahjongAction m_MahjongAction = MahjongAction.UNKNOWN;

        public SelectOpenGroupTileRunnable(MahjongAction p_MahjongAction) {
            m_MahjongAction = p_MahjongAction;
        }

        @Override
        public void run() {
            if (m_OpenTileGroupSelectionDialog != null) {
                int l_OpenedTileGroupCount = m_OpenTileGroupSelectionDialog
                        .selectTargetMahjongAction(m_MahjongAction);
                if (l_OpenedTileGroupCount != 0) {
                    if (l_OpenedTileGroupCount == 1) {
                        // Only one choice: submit it without showing the dialog.
                        TileGroupFormationType l_TileGroupFormationType = m_OpenTileGroupSelectionDialog
                                .getTileGroupFormationType(0);
                        ArrayList<TileID> l_TileIDList = m_OpenTileGroupSelectionDialog
                                .getTileIDList(0);

                        // IN_ORDER groups are submitted as chow and kong formations as kong; any
                        // other formation type submits nothing, but the dialog is still dismissed.
                        if (l_TileGroupFormationType == TileGroupFormationType.IN_ORDER) {
                            TableManager.getInstance().submitChowAction(l_TileIDList);
                        } else if (l_TileGroupFormationType.isKong()) {
                            TableManager.getInstance().submitKongAction(l_TileIDList);
                        }

                        dismissOpenTileGroupSelectionDialog();
                    } else {
                        m_OpenTileGroupSelectionDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Disables every closed tile of the player's hand, then enables only the disposable tiles
     * named in the listen info, so the next tile selection can only pick one of them; an empty
     * list leaves all tiles disabled.
     */
    private final class SetUpListeningTileRunnable implements Runnable {
        public SetUpListeningTileRunnable() {
            // Do nothing.
        }

        @Override
        public void run() {
            // Set up the hand of current player.
            MahjongSurfaceView l_MahjongSurfaceView = (MahjongSurfaceView) findViewById(R.id.mahjongSurfaceView);
            ArrayList<ListenHandInfo> l_ListenHandInfoList = TableManager.getInstance()
                    .getMyListenHandInfo();
            l_MahjongSurfaceView.setAllHandClosedTilesEnabled(Orientation.SELF, false);
            for (ListenHandInfo l_ListenHandInfo : l_ListenHandInfoList) {
                l_MahjongSurfaceView.setHandClosedTileEnabled(Orientation.SELF, l_ListenHandInfo
                        .getDisposableTileID(), true);
            }
            l_MahjongSurfaceView.clearHand(Orientation.SELF);
            l_MahjongSurfaceView.drawHand(Orientation.SELF);
        }
    }

    /**
     * Shows the final game result, then picks the closing sound from the local player's entry.
     */
    private final class ShowGameResultDialogRunnable implements Runnable {
        private ArrayList<GameResultUser> m_GameResultUserList = null;

        public ShowGameResultDialogRunnable(ArrayList<GameResultUser> p_GameResultUserList) {
            m_GameResultUserList = p_GameResultUserList;
        }

        @Override
        public void run() {
            dismissGameResultDialog();

            m_GameResultDialog = new GameResultDialog(TableActivity.this, m_GameResultUserList);
            m_GameResultDialog.show();

            boolean l_IsUserWinner = false;
            int l_UserID = UserManager.getInstance().getMyUserID();
            for (GameResultUser l_GameResultUser : m_GameResultUserList) {
                if (l_GameResultUser.getUserID() == l_UserID) {
                    // A gold change of zero counts as a win; if the local player has no entry in
                    // the list, the flag stays false and LOSE is played.
                    if (l_GameResultUser.getDeltaGold() >= 0) {
                        l_IsUserWinner = true;
                    } else {
                        l_IsUserWinner = false;
                    }

                    break;
                }
            }

            if (l_IsUserWinner) {
                SoundManager.getInstance(TableActivity.this).play(SoundManager.WIN);
            } else {
                SoundManager.getInstance(TableActivity.this).play(SoundManager.LOSE);
            }
        }
    }

    /**
     * Carries everything the round result dialog needs, so the result can be shown later, after
     * the win animation ends.
     */
    private final class ShowRoundResultRunnable implements Runnable {
        private int m_DealerLossAmount = 0;
        private Hashtable<SetID, Integer> m_DealerScoreSetTable = null;
        private int m_NormalLossAmount = 0;
        private RoundResult m_RoundResult = RoundResult.UNKNOWN;
        private Hashtable<Integer, RoundResultUser> m_RoundResultUserTable = null;
        private Hashtable<SetID, Integer> m_ScoreSetTable = null;
        private TileID m_WinningTileID = TileID.UNKNOWN;

        public ShowRoundResultRunnable(RoundResult p_RoundResult,
                Hashtable<SetID, Integer> p_ScoreSetTable,
                Hashtable<SetID, Integer> p_DealerScoreSetTable,
                Hashtable<Integer, RoundResultUser> p_RoundResultUserTable, int p_NormalLossAmount,
                int p_DealerLossAmount, TileID p_WinningTileID) {
            m_RoundResult = p_RoundResult;
            m_ScoreSetTable = p_ScoreSetTable;
            m_NormalLossAmount = p_NormalLossAmount;
            m_DealerLossAmount = p_DealerLossAmount;
            m_DealerScoreSetTable = p_DealerScoreSetTable;
            m_RoundResultUserTable = p_RoundResultUserTable;
            m_WinningTileID = p_WinningTileID;
        }

        @Override
        public void run() {
            MahjongSurfaceView l_MahjongSurfaceView = (MahjongSurfaceView) findViewById(R.id.mahjongSurfaceView);
            // The table is cleared before the dialog opens; the dialog is closed when goToState
            // leaves SHOW_ROUND_RESULT or in cleanUp.
            l_MahjongSurfaceView.clearAll();

            m_RoundResultDialog = new RoundResultDialog(TableActivity.this, m_RoundResult,
                    m_ScoreSetTable, m_DealerScoreSetTable, m_RoundResultUserTable,
                    m_NormalLossAmount, m_DealerLossAmount, m_WinningTileID);
            m_RoundResultDialog.show();
        }
    }

    /**
     * Always clears the user profile overlay, then draws it again only when asked to show it.
     */
    private final class ShowUserProfileRunnable implements Runnable {
        private boolean m_IsShown = false;

        public ShowUserProfileRunnable(boolean p_IsShown) {
            m_IsShown = p_IsShown;
        }

        @Override
        public void run() {
            MahjongSurfaceView l_MahjongSurfaceView = (MahjongSurfaceView) findViewById(R.id.mahjongSurfaceView);

            l_MahjongSurfaceView.clearUserProfile();

            if (m_IsShown) {
                // Show the list of users
                l_MahjongSurfaceView.drawUserProfile();
            }
        }
    }

    /**
     * Applies a state pushed by the manager through goToState on the UI thread.
     */
    private final class TableActivityStateChangedRunnable implements Runnable {
        Enums.TableActivityState m_NewTableActivityState = Enums.TableActivityState.UNKNOWN;

        public TableActivityStateChangedRunnable(
                Enums.TableActivityState p_NewTableActivityState) {
            m_NewTableActivityState = p_NewTableActivityState;
        }

        @Override
        public void run() {
            goToState(m_NewTableActivityState);
        }
    }

    /**
     * Each tick draws the remaining seconds, then posts a successor holding one second less after
     * INTERVAL milliseconds. Starting from STARTING_TIME it draws 5, 4, 3, 2, 1, 0 over six ticks;
     * the tick holding -1 clears the counter and ends the chain.
     */
    private final class TimeoutCounterRunnable implements Runnable {
        private static final int INTERVAL = 1000;
        private static final int STARTING_TIME = 5;

        private int m_TimeRemaining = 0;

        public TimeoutCounterRunnable() {
            this(STARTING_TIME);
        }

        private TimeoutCounterRunnable(int p_TimeRemaining) {
            m_TimeRemaining = p_TimeRemaining;
        }

        @Override
        synchronized public void run() {
            try {
                boolean l_IsScheduled = true;

                MahjongSurfaceView l_MahjongSurfaceView = (MahjongSurfaceView) findViewById(R.id.mahjongSurfaceView);
                if (l_MahjongSurfaceView == null) {
                    // The surface view may already be gone.
                    l_IsScheduled = false;
                } else {
                    // Stops early once the manager's state is no longer GAME_PLAYING, even while
                    // seconds remain.
                    if (m_TimeRemaining >= 0) {
                        // Check is in game
                        if (TableManager.getInstance().getTableActivityState() != TableActivityState.GAME_PLAYING) {
                            l_IsScheduled = false;
                        }
                    } else {
                        l_IsScheduled = false;
                    }

                    if (l_IsScheduled) {
                        HelperFunctions.traceWriteLine("ticking timeout counter");
                        l_MahjongSurfaceView.drawCounter(m_TimeRemaining);
                    } else {
                        HelperFunctions.traceWriteLine("ending timeout counter");
                        l_MahjongSurfaceView.clearTimeoutCounter();

                        // When the countdown ends, a pending listen is dropped, so the next tile
                        // selection is a plain discard.
                        m_IsPendingListen = false;
                    }
                }

                if (l_IsScheduled) {
                    --m_TimeRemaining;

                    // The successor replaces the field, so stopTimeoutCounterAnimation always
                    // removes the tick that is actually pending.
                    m_TimeoutCounterRunnable = new TimeoutCounterRunnable(m_TimeRemaining);
                    postRunnable(m_TimeoutCounterRunnable, TimeoutCounterRunnable.INTERVAL);
                } else {
                    m_TimeoutCounterRunnable = null;
                }
            } catch (Exception e) {
                // Ignore failures while ticking.
            }
        }
    }
}
