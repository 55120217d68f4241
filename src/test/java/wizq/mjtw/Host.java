package wizq.mjtw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.android.vending.billing.MarketBillingServiceStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.ad.AdServer;
import standin.game.GameServer;
import wizq.mjtw.com.gameConnection.GameProtocolBuilder;
import wizq.mjtw.datamodel.Enums.GameMode;
import wizq.utils.gameConnection.GameOutgoingMessage;
import wizq.utils.tools.HelperFunctions;

/**
 * The host's part, for the tests and the start: the stand-in servers, the Market binding, a clean
 * process for each run, and the main looper kept going while the network threads work.
 */
public final class Host {

	public static final String MARKET_BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";

	private static final String[] SINGLETONS = {
			"wizq.utils.event.EventHub.s_EventHub",
			"wizq.mjtw.com.ConnectionManager.s_ConnectionManager",
			"wizq.mjtw.com.gameConnection.GameConnectionData.s_ConnectionData",
			"wizq.mjtw.system.UserManager.s_UserManager",
			"wizq.mjtw.system.TableManager.s_TableManager",
			"wizq.mjtw.system.BillingManager.s_BillingManager",
			"wizq.mjtw.system.SoundManager.s_SoundManager",
			"wizq.mjtw.system.DeviceUuidFactory.s_DeviceUuid",
			"wizq.mjtw.ui.render.MahjongGraphicsManager.s_MahjongGraphicsManager",
			"wizq.mjtw.service.BillingService.s_MarketBillingService" };

	private static final List<Activity> s_Screens = new ArrayList<>();

	private Host() {
	}

	/** Starts the stand-in game server and points the client at it. */
	public static GameServer startGameServer() throws Exception {
		GameServer server = GameServer.start(0, 0);
		System.setProperty("mjtw.server.url", server.baseUrl() + "account_management.php");
		return server;
	}

	/**
	 * Starts the stand-in game server, answering after the given time, and points the client at it. The
	 * setting is read when the server is made, so it is not left for the servers of later tests.
	 */
	public static GameServer startGameServer(int delayMs) throws Exception {
		System.setProperty("standin.delay.ms", String.valueOf(delayMs));
		try {
			return startGameServer();
		} finally {
			System.clearProperty("standin.delay.ms");
		}
	}

	/** Starts the stand-in ad server and points the SDK at it. */
	public static AdServer startAdServer() throws Exception {
		AdServer server = new AdServer();
		server.start(0);
		System.setProperty("wizq.ad.url", server.baseUrl() + AdServer.AD_PATH);
		return server;
	}

	/**
	 * Takes a new user from the launcher to the lobby through the app's own screens, against the
	 * stand-in game server of {@link #startGameServer()}: the splash, the initialization with the
	 * account form (this name) and the daily bonus. Each screen left is closed (paused, stopped,
	 * destroyed) as the platform closes a finished activity; the screens opened from here on are
	 * closed by {@link #resetProcess()}, since their timers would outlive the test. Returns the
	 * lobby, resumed.
	 */
	public static wizq.mjtw.activity.LobbyActivity loginToLobby(String name) {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ScreenTracker());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("wizq.mjtw");
		Activity splash = Robolectric.buildActivity(wizq.mjtw.activity.SplashScreenActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Activity initialization = next(splash, wizq.mjtw.activity.InitializationActivity.class);
		android.app.Dialog form = awaitDialog(wizq.mjtw.ui.view.InitializeAccountDialog.class);
		((android.widget.EditText) form.findViewById(R.id.playerNameTextEdit)).setText(name);
		form.findViewById(R.id.submitAccountButton).performClick();
		awaitDialog(wizq.mjtw.ui.view.LoginSummaryDialog.class).findViewById(R.id.closeLoginSummaryButton).performClick();
		idleUntil(() -> shadowOf(initialization).peekNextStartedActivity() != null, 20000);
		return next(initialization, wizq.mjtw.activity.LobbyActivity.class);
	}

	private static android.app.Dialog awaitDialog(Class<? extends android.app.Dialog> dialogClass) {
		if (!idleUntil(() -> dialogClass.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 20000)) {
			android.app.Dialog latest = ShadowDialog.getLatestDialog();
			throw new AssertionError(dialogClass.getSimpleName() + " did not show; last dialog: " + latest
					+ (latest instanceof android.app.AlertDialog ? " " + shadowOf((android.app.AlertDialog) latest).getMessage() : ""));
		}
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Like {@link #follow}, and closes the screen left. The main looper runs right after onCreate,
	 * so that the listeners it posted are registered before the first answer comes, however slow
	 * the rest of the start is.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> activityClass) {
		Intent intent = startedIntent(from, activityClass);
		ActivityController<T> next = Robolectric.buildActivity(activityClass, intent).create();
		shadowOf(Looper.getMainLooper()).idle();
		next.start().postCreate(null).resume().visible().topActivityResumed(true);
		((ActivityController<?>) ReflectionHelpers.getField(shadowOf(from), "controller")).close();
		return next.get();
	}

	/** Closes the screens that loginToLobby and the screens after it opened and left open. */
	private static void closeScreens() {
		for (Activity screen : new ArrayList<>(s_Screens)) {
			((ActivityController<?>) ReflectionHelpers.getField(shadowOf(screen), "controller")).close();
		}
		s_Screens.clear();
	}

	/** Keeps s_Screens: the activities created and not yet destroyed. */
	private static final class ScreenTracker implements Application.ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity activity, Bundle state) {
			if (!s_Screens.contains(activity)) {
				s_Screens.add(activity);
			}
		}

		public void onActivityDestroyed(Activity activity) {
			s_Screens.remove(activity);
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}
	}

	/**
	 * Binds the Market billing intent to the stand-in Market, as a device with the Market would.
	 * Call it before the main looper first runs, so that the application's bind reaches it.
	 */
	public static void bindMarket() {
		Application application = RuntimeEnvironment.getApplication();
		Intent bindIntent = new Intent(MARKET_BIND_ACTION);
		// Registered before the service is created, since creating it runs the main looper.
		ServiceController<MarketBillingServiceStandIn> market = Robolectric.buildService(MarketBillingServiceStandIn.class, bindIntent);
		ShadowApplication shadowApplication = shadowOf(application);
		shadowApplication.setComponentNameAndServiceForBindServiceForIntent(bindIntent,
				new ComponentName(application, MarketBillingServiceStandIn.class), market.get().onBind(bindIntent));
		market.create();
	}

	/** Forgets the app's singletons, as a new process would. */
	public static void resetProcess() throws Exception {
		closeScreens(); // and ends the screens left open, whose timers would outlive the process
		for (String singleton : SINGLETONS) {
			int dot = singleton.lastIndexOf('.');
			java.lang.reflect.Field field = Class.forName(singleton.substring(0, dot)).getDeclaredField(singleton.substring(dot + 1));
			field.setAccessible(true);
			Object instance = field.get(null);
			if (instance instanceof wizq.mjtw.com.ConnectionManager) {
				((wizq.mjtw.com.ConnectionManager) instance).stop();
			}
			field.set(null, null);
		}
	}

	/** Runs the main looper, its clock going with the real one, until the condition holds. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Runs the main looper for the given time, its clock going with the real one. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		idleUntil(() -> System.currentTimeMillis() >= end, millis + 1000);
	}

	/** The intent of the activity that the given one started last, which must be of the given class. */
	private static Intent startedIntent(Activity from, Class<? extends Activity> activityClass) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !activityClass.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + activityClass.getSimpleName() + " to start, got " + intent);
		}
		return intent;
	}

	/** The activity that the given one started last, created, started and resumed. */
	public static <T extends Activity> T follow(Activity from, Class<T> activityClass) {
		Intent intent = startedIntent(from, activityClass);
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/**
	 * The activity that the given screen started last, created, started and resumed; the given screen, if it
	 * has finished, is paused first, then stopped and destroyed, as Android does with a finished activity.
	 */
	public static <T extends Activity> ActivityController<T> handOver(ActivityController<?> from, Class<T> activityClass) {
		Intent intent = startedIntent(from.get(), activityClass);
		boolean finished = from.get().isFinishing();
		if (finished) {
			from.pause();
		}
		ActivityController<T> next = Robolectric.buildActivity(activityClass, intent).setup();
		if (finished) {
			from.stop().destroy();
		}
		return next;
	}

	/**
	 * Another user, on another device, who names himself and opens a table (price index 1, one round) to
	 * wait at, through a socket of his own: he stays there until it is closed.
	 */
	public static Socket openTable(GameServer server, String name) throws Exception {
		String reply = new String(new URL(server.baseUrl() + "account_management.php?cmd=get_user_and_server_list_with_device_id&device_id="
				+ UUID.randomUUID() + "&account_type=2&is_encrypted=0").openStream().readAllBytes(), StandardCharsets.UTF_8);
		int user = Integer.parseInt(reply.replaceAll(".*<user_id>(\\d+)<.*", "$1"));
		int session = Integer.parseInt(reply.replaceAll(".*<session_id>(\\d+)<.*", "$1"));
		Socket socket = new Socket("127.0.0.1", server.tcpPort());
		OutputStream out = socket.getOutputStream();
		for (GameOutgoingMessage message : new GameOutgoingMessage[] { GameProtocolBuilder.createLogicalConnectMessage((byte) 1, user, session),
				GameProtocolBuilder.createInitializeAccountMessage((byte) 2, user, name, (short) 1),
				GameProtocolBuilder.createPlayNowMessage((byte) 3, user, GameMode.NEWBIE, 1, 1) }) {
			byte[] frame = message.toByteArray();
			out.write(HelperFunctions.intToByteArray(frame.length));
			out.write(frame);
		}
		return socket;
	}
}
