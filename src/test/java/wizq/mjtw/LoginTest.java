/*
 * Robolectric tests of login, each starting from the launcher through launch() and handing control
 * from screen to screen with Host.handOver. m_Screen always holds the screen currently in front;
 * toLobby hands over from it, and tearDown stops it. Tests that need no server reach a refused
 * connection through freePort, which points the account URL at a port nobody listens on. The
 * server's accounts are changed under its lock, since its own threads touch them too.
 */
package wizq.mjtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.game.GameServer;
import wizq.mjtw.activity.InitializationActivity;
import wizq.mjtw.activity.LobbyActivity;
import wizq.mjtw.activity.SplashScreenActivity;
import wizq.mjtw.ui.view.AvatarImageView;
import wizq.mjtw.ui.view.InitializeAccountDialog;
import wizq.mjtw.ui.view.LoginSummaryDialog;
import wizq.mjtw.ui.view.TableNotificationView;
import wizq.utils.gameConnection.SocketGameConnection;

/** The start as a user goes through it: splash, initialization, account form, login summary, lobby. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private GameServer m_Server;
	/**
	 * Whichever controller is in front: launch, toLobby and relaunch replace it; tearDown destroys
	 * it unless it is already finishing.
	 */
	private ActivityController<? extends Activity> m_Screen;

	@Before
	public void setUp() throws Exception {
		Host.resetProcess();
		Host.bindMarket();
		// A screen posts its listener registrations and sends its first requests at once; on a busy machine
		// it may take well over the default 150 ms to get to those registrations.
		System.setProperty("standin.delay.ms", "400");
	}

	@After
	public void tearDown() throws Exception {
		if (m_Screen != null && !m_Screen.get().isFinishing()) {
			m_Screen.pause().stop().destroy();
		}
		Host.resetProcess();
		if (m_Server != null) {
			m_Server.stop();
		}
		// Clearing the property puts the default delay back for tests outside this class.
		System.clearProperty("standin.delay.ms");
	}

	@Test
	public void newDeviceFillsInTheAccountFormAndReachesTheLobby() throws Exception {
		m_Server = Host.startGameServer();
		InitializationActivity init = launch().get();
		assertEquals(Locale.TRADITIONAL_CHINESE, init.getResources().getConfiguration().locale);
		assertEquals("MJ_TW_MOBILE_2.11", ((TextView) init.findViewById(R.id.protocol_version_text)).getText().toString());
		InitializeAccountDialog form = showing(InitializeAccountDialog.class);
		// The progress bar stands at 33 while the form is up and at 99 once the login summary
		// shows.
		assertEquals(33, ((ProgressBar) init.findViewById(R.id.initializationProgressBar)).getProgress());

		// A one-letter name is refused in the app: a warning appears, the form stays, and the
		// server's account 1001 is left without a name.
		submit(form, "A");
		AlertDialog warning = showing(AlertDialog.class);
		assertEquals(init.getString(R.string.edit_profile_failed), shadowOf(warning).getMessage().toString());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(form.isShowing());
		assertNull(m_Server.account(1001).name);

		((RadioButton) form.findViewById(R.id.initAccountFemaleRadioButton)).setChecked(true);
		submit(form, "Mei");
		LoginSummaryDialog summary = showing(LoginSummaryDialog.class);
		assertEquals("1000金幣", ((TextView) summary.findViewById(R.id.dailyLoginBonusAmountTextView)).getText().toString());
		assertEquals(99, ((ProgressBar) init.findViewById(R.id.initializationProgressBar)).getProgress());
		assertEquals(2, m_Server.account(1001).gender);

		summary.findViewById(R.id.closeLoginSummaryButton).performClick();
		assertEquals("Mei 6,000金幣", text(toLobby().get(), R.id.userInfoTextView));
	}

	@Test
	public void nameTheServerRejectsShowsTheFormAgain() throws Exception {
		m_Server = Host.startGameServer();
		launch();
		InitializeAccountDialog form = showing(InitializeAccountDialog.class);
		// "A " passes the app's check, but the form closes and then comes back, and the next name
		// is the one the server keeps.
		submit(form, "A ");
		assertTrue(!form.isShowing() && Host.idleUntil(form::isShowing, 5000));
		submit(form, "Mei");
		showing(LoginSummaryDialog.class);
		assertEquals("Mei", m_Server.account(1001).name);
	}

	@Test
	public void sameDeviceSkipsTheFormAndGetsTheDailyAllowance() throws Exception {
		m_Server = Host.startGameServer();
		newUser("Mei");
		synchronized (m_Server) {
			// Setting the last allowance day to yesterday makes today's login due for the daily
			// bonus.
			m_Server.account(1001).allowanceDay = LocalDate.now().minusDays(1);
		}
		// A saved LOCALE of "en" makes the next process start in English.
		RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", 0).edit().putString("LOCALE", "en").commit();
		relaunch();

		LoginSummaryDialog summary = showing(LoginSummaryDialog.class);
		assertEquals("1000 coins", ((TextView) summary.findViewById(R.id.dailyLoginBonusAmountTextView)).getText().toString());
		// The only account form ever shown is the one from newUser, so the second launch skipped
		// it.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(InitializeAccountDialog.class::isInstance).count());
		summary.findViewById(R.id.closeLoginSummaryButton).performClick();
		// 6,000 from the first day plus the 1,000 bonus gives 7,000.
		assertEquals("Mei 7,000 coins", text(toLobby().get(), R.id.userInfoTextView));
		// No second account was made, so the device kept its account.
		assertNull(m_Server.account(1002));
	}

	@Test
	public void serverDownOffersRetryThatGetsThroughOnceTheServerIsUp() throws Exception {
		int port = freePort();
		AlertDialog alert = showing(AlertDialog.class);
		assertEquals(m_Screen.get().getString(R.string.error_no_game_server), shadowOf(alert).getMessage().toString());

		// Starts the server on the port the account URL points at, so that the retry can reach it.
		m_Server = GameServer.start(port, 0);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		showing(InitializeAccountDialog.class);
	}

	@Test
	public void aGameConnectionWhoseConnectFailedConnectsOnItsNextTry() throws Exception {
		int port;
		// The socket is only used to get a free port and is closed at once, so nothing listens
		// there.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		SocketGameConnection connection = new SocketGameConnection();
		connection.startConnection("127.0.0.1", port);
		assertFalse(connection.isConnected());
		// The same connection object, which already failed once, must connect on its second
		// startConnection.
		m_Server = GameServer.start(0, port);
		connection.startConnection("127.0.0.1", port);
		assertTrue(connection.isConnected());
		connection.close();
	}

	@Test
	public void oneFailedRequestGivesOneAlertWhoseQuitEnds() throws Exception {
		freePort();
		AlertDialog alert = showing(AlertDialog.class);
		// 300 ms more must not bring a second alert for the one failed request.
		Host.idleFor(300);
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(AlertDialog.class::isInstance).count());
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m_Screen.get().isFinishing());
	}

	@Test
	public void lobbyShowsUserOnlineCountMessagesTableNotificationAndBankruptProtection() throws Exception {
		m_Server = Host.startGameServer();
		m_Server.systemMessages.add("Tables are open.");
		newUser("Mei");
		synchronized (m_Server) {
			// 100 gold triggers the bankrupt protection, which adds 2,000 and makes 2,100.
			m_Server.account(1001).gold = 100;
		}
		try (Socket wang = Host.openTable(m_Server, "Wang")) {
			relaunch();
			LobbyActivity lobby = toLobby().get();

			AlertDialog protection = showing(AlertDialog.class);
			assertEquals(lobby.getString(R.string.lobby_bankrupt_protection_message, 2000), shadowOf(protection).getMessage().toString());
			assertTrue(Host.idleUntil(() -> "Mei 2,100金幣".equals(text(lobby, R.id.userInfoTextView)), 5000));
			// Two users are online: Mei and Wang.
			assertTrue(Host.idleUntil(() -> text(lobby, R.id.lobbyHeadcountTextView).equals(lobby.getString(R.string.concurrent_users) + "2"), 5000));
			// Each system message is shown with a tab before it, the server's greeting first and
			// the added message after.
			assertEquals("\tWelcome to the stand-in game server.\tTables are open.", text(lobby, R.id.systemMessageTextView));

			TableNotificationView notification = lobby.findViewById(R.id.tableNotificationTextView);
			String invitation = String.format(lobby.getString(R.string.table_notification), "Wang", 1, 100, 50);
			// The notification sets its text while it draws, so the text is read through drawn().
			assertTrue(Host.idleUntil(() -> notification.isShown() && invitation.equals(drawn(notification, R.id.tableDescriptionText)), 5000));
			AvatarImageView avatar = notification.findViewById(R.id.tableDescriptionAvatar);
			assertEquals(R.drawable.avatar_1, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		}
	}

	/** Launches the app from the launcher; the splash hands over after its 3 s. */
	private ActivityController<InitializationActivity> launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("wizq.mjtw");
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
		// Three seconds is the splash's time, so after this idle the hand-over to the
		// initialization screen is due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ActivityController<InitializationActivity> init = Host.handOver(splash, InitializationActivity.class);
		m_Screen = init;
		return init;
	}

	/**
	 * Points the app at a port where no server listens yet and launches it. The refusal comes at once, as an
	 * offline phone's does, and here before the main looper runs again.
	 */
	private int freePort() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		// The app reads its account URL from this property, so only this launch goes to the closed
		// port.
		System.setProperty("mjtw.server.url", "http://127.0.0.1:" + port + "/account_management.php");
		launch();
		// Gives the refusal time to arrive before the main looper runs again.
		Thread.sleep(300);
		return port;
	}

	/** Leaves the app, and starts it again in a new process on the same device. */
	private void relaunch() throws Exception {
		m_Screen.pause().stop().destroy();
		Host.resetProcess();
		launch();
	}

	/** A new device: the account form, the login summary, the lobby. */
	private void newUser(String name) {
		launch();
		submit(showing(InitializeAccountDialog.class), name);
		showing(LoginSummaryDialog.class).findViewById(R.id.closeLoginSummaryButton).performClick();
		toLobby();
	}

	private ActivityController<LobbyActivity> toLobby() {
		// A local copy, because the lambda below needs a variable that does not change, and
		// m_Screen is reassigned after it.
		ActivityController<? extends Activity> init = m_Screen;
		assertTrue(Host.idleUntil(() -> shadowOf(init.get()).peekNextStartedActivity() != null, 10000));
		ActivityController<LobbyActivity> lobby = Host.handOver(init, LobbyActivity.class);
		m_Screen = lobby;
		return lobby;
	}

	/** The latest dialog once it is one of the given type and showing. */
	private static <T extends Dialog> T showing(Class<T> type) {
		// The 10 s limit covers server round trips as well as the 400 ms delay set in setUp.
		assertTrue("no " + type.getSimpleName(), Host.idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 10000));
		return type.cast(ShadowDialog.getLatestDialog());
	}

	private static void submit(InitializeAccountDialog form, String name) {
		((EditText) form.findViewById(R.id.playerNameTextEdit)).setText(name);
		form.findViewById(R.id.submitAccountButton).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of a view that sets it while it draws. */
	private static String drawn(android.view.View view, int id) {
		// Bitmap.createBitmap throws on a width or height of 0, as a view that was never laid out
		// has, so both are at least 1.
		view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
