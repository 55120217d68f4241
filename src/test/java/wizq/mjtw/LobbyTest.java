/*
 * Robolectric tests of the lobby against a GameServer that each test starts on its own; each test
 * logs in through Host.loginToLobby and then works buttons, menu items and dialogs. The server's
 * answers arrive asynchronously, so the static helpers poll with Host.idleUntil for a started
 * activity, a showing dialog or an alert with a given message, and give up after 5 s. tearDown
 * resets the process before it closes any rival socket and stops the server.
 */
package wizq.mjtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.game.GameServer;
import standin.game.Session;
import wizq.mjtw.activity.InitializationActivity;
import wizq.mjtw.activity.LobbyActivity;
import wizq.mjtw.activity.SplashScreenActivity;
import wizq.mjtw.activity.TableActivity;
import wizq.mjtw.system.ResourcesRetriever;
import wizq.mjtw.ui.view.ChooseTableDialog;
import wizq.mjtw.ui.view.EditProfileDialog;
import wizq.mjtw.ui.view.RetrieveKeyDialog;
import wizq.mjtw.ui.view.ScoreSetInstructionDialog;
import wizq.mjtw.ui.view.SwitchAccountDialog;
import wizq.mjtw.ui.view.TableWaitingDialog;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

	private GameServer m_Server;
	/**
	 * Connection of a second player that some tests seat at a table; closed in tearDown so that he
	 * leaves the server.
	 */
	private Socket m_Rival;

	@Before
	public void setUp() throws Exception {
		Host.resetProcess();
		Host.bindMarket();
		m_Server = Host.startGameServer(150);
	}

	@After
	public void tearDown() throws Exception {
		Host.resetProcess();
		if (m_Rival != null) {
			m_Rival.close();
		}
		m_Server.stop();
	}

	/** The table screen that the lobby opens, once its waiting dialog is up. */
	private static TableWaitingDialog tableOpenedFrom(LobbyActivity lobby) {
		// First waits for the lobby to start an activity, then follows it to the table screen; the
		// waiting dialog comes up only after that screen has created it.
		assertTrue(Host.idleUntil(() -> shadowOf(lobby).peekNextStartedActivity() != null, 5000));
		Host.follow(lobby, TableActivity.class);
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TableWaitingDialog, 5000));
		return (TableWaitingDialog) ShadowDialog.getLatestDialog();
	}

	private static String gameInfo(TableWaitingDialog waiting) {
		return ((TextView) waiting.findViewById(R.id.gameInfoTextView)).getText().toString();
	}

	private static AlertDialog awaitAlert(int messageId) {
		String message = RuntimeEnvironment.getApplication().getString(messageId);
		// Matches on the message text, not just on any alert, since an earlier alert with another
		// message can still be the latest.
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 5000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks an alert's button; the alert calls its listener from the main looper. */
	private static void click(AlertDialog alert, int button) {
		alert.getButton(button).performClick();
		// Without this idle, the listener's effect (a started activity, a finish) would not have
		// happened yet when the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ChooseTableDialog chooseTable(LobbyActivity lobby, int priceProgress, int roundsProgress) {
		lobby.findViewById(R.id.chooseTableButton).performClick();
		// The button shows the dialog synchronously, so the latest dialog is already the chooser
		// here.
		ChooseTableDialog dialog = (ChooseTableDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.chooseTablePriceIndexSeekBar)).setProgress(priceProgress);
		((SeekBar) dialog.findViewById(R.id.chooseTableDealerCountSeekBar)).setProgress(roundsProgress);
		return dialog;
	}

	/** The server's end of the app's connection. */
	private Socket serverEnd() {
		// Reads the private socket field of session 0, which holds only when the app's connection
		// is the server's first session, as in the tests that call this.
		return ReflectionHelpers.getField(m_Server.sessions().get(0), "m_Socket");
	}

	@Test
	public void aConnectionTheServerClosesEndsItsReaderAndTheNextRequestShowsDisconnectedWhoseOkLogsInAgain() throws Exception {
		LobbyActivity lobby = Host.loginToLobby("Tester");
		// The receive thread sits three private fields deep below ConnectionManager; it is fetched
		// before the close so that the test can see it end.
		Thread reader = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(
				wizq.mjtw.com.ConnectionManager.getInstance(), "m_GameConnectionHandler"), "m_GameConnection"), "m_ReceiveThread");
		serverEnd().close();
		// The next request is sent only after the reader has died, so the test checks the path
		// where the app finds the connection gone on sending.
		assertTrue(Host.idleUntil(() -> !reader.isAlive(), 5000));
		lobby.findViewById(R.id.playNowButton).performClick();
		// OK on the disconnected alert goes back to the initialization screen, which must then log
		// in again and start the lobby.
		click(awaitAlert(R.string.error_disconnected), DialogInterface.BUTTON_POSITIVE);
		InitializationActivity init = Host.follow(lobby, InitializationActivity.class);
		assertTrue(Host.idleUntil(() -> shadowOf(init).peekNextStartedActivity() != null, 10000));
		assertEquals(LobbyActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theFramesBeforeANegativeLengthAreReadAndThenTheAppClosesTheConnection() throws Exception {
		LobbyActivity lobby = Host.loginToLobby("Tester");
		Session session = m_Server.sessions().get(0);
		// GET_CCU_A with 77 users online, then a length of -1
		serverEnd().getOutputStream().write(ByteBuffer.allocate(47).order(ByteOrder.LITTLE_ENDIAN).putInt(39).put(new byte[28])
				.putShort((short) 0x92).put((byte) 0).putInt(0).putInt(77).putInt(-1).array());
		TextView headcount = lobby.findViewById(R.id.lobbyHeadcountTextView);
		// Both must hold: the headcount shows the count from the frame before the bad length, and
		// the server sees the app's connection closed.
		assertTrue(Host.idleUntil(() -> headcount.getText().toString().endsWith("77") && !session.connected(), 5000));
	}

	@Test
	public void quickPlaySeatsTheUserAtAWaitingTable() {
		LobbyActivity lobby = Host.loginToLobby("Tester");
		lobby.findViewById(R.id.playNowButton).performClick();
		TableWaitingDialog waiting = tableOpenedFrom(lobby);
		// Quick play needs no choice of table; the game info begins with the first round-limit
		// text.
		assertTrue(Host.idleUntil(() -> gameInfo(waiting).startsWith(lobby.getString(R.string.round_limit_1)), 5000));
	}

	@Test
	public void chooseTableOpensATableWithTheChosenPriceAndRounds() {
		LobbyActivity lobby = Host.loginToLobby("Tester");
		ChooseTableDialog dialog = chooseTable(lobby, 0, 1);
		// Rounds progress 1 shows round_limit_4, and price progress 0 ends its label in ": 600".
		assertEquals(lobby.getString(R.string.round_limit_4), ((TextView) dialog.findViewById(R.id.chooseTableDealerCountTextView)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.chooseTablePriceIndexTextView)).getText().toString().endsWith(": 600"));
		dialog.findViewById(R.id.chooseTablePlayNowButton).performClick();
		TableWaitingDialog waiting = tableOpenedFrom(lobby);
		String coin = lobby.getString(R.string.coin);
		// For that choice the table's game info reads the round limit, then "100" and "50" coin
		// amounts on the next line.
		String expected = lobby.getString(R.string.round_limit_4) + "\n100" + coin + " / 50" + coin;
		assertTrue(Host.idleUntil(() -> gameInfo(waiting).equals(expected), 5000));
	}

	@Test
	public void tappingTheSuggestedTableEntersIt() throws Exception {
		// The rival joins with price index 1 and 4 rounds before the user logs in, so the lobby
		// can suggest his waiting table.
		m_Rival = OtherPlayer.join(m_Server, "Rival", 1, 4);
		LobbyActivity lobby = Host.loginToLobby("Tester");
		View notification = lobby.findViewById(R.id.tableNotificationTextView);
		assertTrue(Host.idleUntil(() -> notification.getVisibility() == View.VISIBLE, 5000));
		notification.performClick();
		TableWaitingDialog waiting = tableOpenedFrom(lobby);
		// Entering the suggested table seats the user next to Rival, at the rounds that Rival
		// chose.
		assertTrue(Host.idleUntil(() -> gameInfo(waiting).startsWith(lobby.getString(R.string.round_limit_4))
				&& "Rival".equals(((TextView) waiting.findViewById(R.id.nextFamilyNameTextView)).getText().toString()), 5000));
	}

	@Test
	public void notEnoughGoldOffersBuyEarnAndCancel() {
		LobbyActivity lobby = Host.loginToLobby("Tester");
		ChooseTableDialog dialog = chooseTable(lobby, 1, 0); // 8000 gold at least; the user has 6000
		dialog.findViewById(R.id.chooseTablePlayNowButton).performClick();
		// Positive on the no-money alert is the buy path, which so far only answers with
		// error_coming_soon.
		click(awaitAlert(R.string.error_no_money), DialogInterface.BUTTON_POSITIVE);
		awaitAlert(R.string.error_coming_soon);

		dialog.findViewById(R.id.chooseTablePlayNowButton).performClick();
		click(awaitAlert(R.string.error_no_money), DialogInterface.BUTTON_NEUTRAL);
		// Neutral is the earn path; it is proved only by the offer-wall request in the
		// TapjoyConnect log.
		assertTrue(ShadowLog.getLogsForTag("TapjoyConnect").stream().anyMatch(log -> log.msg.startsWith("offer wall requested")));

		dialog.findViewById(R.id.chooseTablePlayNowButton).performClick();
		AlertDialog alert = awaitAlert(R.string.error_no_money);
		// Negative only closes the alert; the chooser and the lobby stay.
		click(alert, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(alert.isShowing());
		assertFalse(lobby.isFinishing());
	}

	@Test
	public void helpListsTheScoreSetsFlaggedForHelpInOrder() {
		LobbyActivity lobby = Host.loginToLobby("Tester");
		Resources resources = lobby.getResources();
		TypedArray order = resources.obtainTypedArray(R.array.score_set_order);
		TypedArray shown = resources.obtainTypedArray(R.array.score_set_is_shown_in_help);
		List<String> expected = new ArrayList<>();
		// score_set_order and score_set_is_shown_in_help are parallel arrays, read at the same
		// index i.
		for (int i = 0; i < order.length(); i++) {
			if (shown.getBoolean(i, false)) {
				int set = order.getInt(i, 0);
				// Each flagged set gives two rows: name and points joined by a space, then its
				// description.
				expected.add(ResourcesRetriever.getString(lobby, "set_name_" + set) + " " + ResourcesRetriever.getString(lobby, "set_point_" + set));
				expected.add(ResourcesRetriever.getString(lobby, "set_desc_" + set));
			}
		}

		lobby.findViewById(R.id.helpButton).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof ScoreSetInstructionDialog && help.isShowing());
		LinearLayout list = help.findViewById(R.id.scoreSetInstructionListLinearLayout);
		List<String> texts = new ArrayList<>();
		// Children before index 4 are not compared; only the rows after them are matched against
		// the list built from the resources.
		for (int i = 4; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		assertEquals(expected, texts);
		// Keeps the equality from passing with both lists empty or nearly so.
		assertTrue(expected.size() > 100);
	}

	@Test
	public void helpShownAgainListsTheSetsAgain() {
		// A bare Activity is enough here, because the dialog fills its list from resources alone.
		Dialog help = new ScoreSetInstructionDialog(Robolectric.buildActivity(Activity.class).setup().get());
		help.show();
		LinearLayout list = help.findViewById(R.id.scoreSetInstructionListLinearLayout);
		int count = list.getChildCount();
		help.dismiss();
		help.show();
		// Showing the dialog a second time must not add the rows again, so the count stays what it
		// was after the first show.
		assertEquals(count, list.getChildCount());
	}

	@Test
	public void languageChoiceIsSavedAndKeptAtTheNextLaunch() throws Exception {
		LobbyActivity lobby = Host.loginToLobby("Tester");
		// The first launch is in Traditional Chinese.
		assertEquals("台灣麻將", lobby.getString(R.string.app_name));
		lobby.onOptionsItemSelected(new RoboMenuItem(R.id.englishMenuItem));
		// Choosing English restarts the lobby, and only the new lobby shows English text.
		LobbyActivity english = Host.follow(lobby, LobbyActivity.class);
		TextView headcount = english.findViewById(R.id.lobbyHeadcountTextView);
		assertTrue(Host.idleUntil(() -> headcount.getText().toString().startsWith("Players online: "), 5000));

		// After a reset the splash must come up in English, which shows that the choice was saved
		// and not only held in memory.
		Host.resetProcess();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals("Taiwan Mahjong", splash.getString(R.string.app_name));
		splash.finish();
	}

	@Test
	public void editProfileRenamesTheUserAndRefusesAShortName() {
		LobbyActivity lobby = Host.loginToLobby("Tester");
		lobby.onOptionsItemSelected(new RoboMenuItem(R.id.editProfileMenuItem));
		EditProfileDialog dialog = (EditProfileDialog) ShadowDialog.getLatestDialog();
		EditText name = dialog.findViewById(R.id.editNameTextView);
		assertEquals("Tester", name.getText().toString());
		// A one-letter name is refused with edit_profile_failed, and the dialog stays open for
		// another try.
		name.setText("T");
		dialog.findViewById(R.id.editProfileOKButton).performClick();
		awaitAlert(R.string.edit_profile_failed);

		name.setText("Renamed");
		dialog.findViewById(R.id.femaleRadioButton).performClick();
		dialog.findViewById(R.id.editProfileOKButton).performClick();
		awaitAlert(R.string.edit_profile_succeed);
		assertFalse(dialog.isShowing());
		TextView label = lobby.findViewById(R.id.userInfoTextView);
		assertTrue(Host.idleUntil(() -> label.getText().toString().startsWith("Renamed "), 5000));
		// The account is written by the server's thread, so it is read under the server's lock;
		// female is stored as gender 2.
		synchronized (m_Server) {
			assertEquals(2, m_Server.account(wizq.mjtw.system.UserManager.getInstance().getMyUserID()).gender);
		}
	}

	@Test
	public void switchAccountAndRetrieveKeyOpenFromTheMenuAndCloseOnOk() {
		LobbyActivity lobby = Host.loginToLobby("Tester");
		lobby.onOptionsItemSelected(new RoboMenuItem(R.id.switchAccountMenuItem));
		Dialog switchAccount = ShadowDialog.getLatestDialog();
		assertTrue(switchAccount instanceof SwitchAccountDialog && switchAccount.isShowing());
		switchAccount.findViewById(R.id.switchAccountOKButton).performClick();
		assertFalse(switchAccount.isShowing());

		lobby.onOptionsItemSelected(new RoboMenuItem(R.id.retrieveKeyMenuItem));
		Dialog retrieveKey = ShadowDialog.getLatestDialog();
		assertTrue(retrieveKey instanceof RetrieveKeyDialog && retrieveKey.isShowing());
		retrieveKey.findViewById(R.id.retrieveKeyOKButton).performClick();
		assertFalse(retrieveKey.isShowing());
	}

	@Test
	public void exitAsksFirstAndYesClosesTheApp() {
		LobbyActivity lobby = Host.loginToLobby("Tester");
		// Back in the lobby asks before leaving; No keeps the lobby open.
		lobby.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(awaitAlert(R.string.exit), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(lobby.isFinishing());

		// The leave-lobby menu item opens the same exit alert, and Yes finishes the lobby.
		lobby.onOptionsItemSelected(new RoboMenuItem(R.id.leaveLobbyMenuItem));
		click(awaitAlert(R.string.exit), DialogInterface.BUTTON_POSITIVE);
		assertTrue(lobby.isFinishing());
	}
}
