/*
 * Drives the SDK's public WizQAPI calls under Robolectric against a local ad server and the Market
 * binding that Host sets up, and checks what they report through one Recorder listener. Each test
 * starts from setUp: app singletons forgotten, the Market bound, project and user ids blanked, a
 * new ad server and a plain activity. The tests run the main looper themselves, with idle(), with
 * awaitTasks() for AsyncTask work, or with Host.idleUntil while network threads answer. tearDown
 * clears the paid flag and stops the server, so neither carries into the next test.
 */
package wizq.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.ad.AdServer;
import wizq.mjtw.Host;
import wizq.mjtw.activity.SplashScreenActivity;

/**
 * The SDK's public calls that do something, through the stand-ins of the outside SDKs and the ad
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WizQAPITest {
	/**
	 * Started anew in each setUp and stopped in tearDown; wizq.ad.url points at its base URL.
	 */
	private AdServer m_AdServer;
	private Activity m_Activity;
	/**
	 * The order of its call list is the order in which the SDK's callbacks arrived.
	 */
	private final Recorder m_Recorder = new Recorder();

	@Before
	public void setUp() throws Exception {
		// Comes first so that the app's singletons, the billing service's among them, are cleared
		// before the binding is made and the activity is built.
		Host.resetProcess();
		// Bound before the activity build below runs the main looper, so that the application's
		// bind reaches the Market.
		Host.bindMarket();
		// Set through reflection because the fields are private and are not among the singletons
		// that resetProcess clears.
		for (String name : new String[] {"s_ProjectID", "s_MyUserID"}) {	// a new process: not initialized, not logged in
			java.lang.reflect.Field field = WizQAPI.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, "");
		}
		// Each setUp sets wizq.ad.url again, so a test that overrides the property does not affect
		// later tests.
		m_AdServer = Host.startAdServer();
		m_Activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// s_Paid is a static switch on the billing helper; left set, it would make the purchases
		// of later tests succeed.
		IabHelper.s_Paid = false;
		m_AdServer.stop();
	}

	@Test
	public void initializeReadsSandboxKeysAndLifecycleReachesChartboostAndFacebook() {
		// setup() runs the splash screen's lifecycle, which reads the configuration; each
		// assertion then looks for one exact log line under an outside SDK's tag.
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		assertEquals("sandbox-project", WizQAPI.getProjectID());
		assertTrue(logged("Chartboost", "session started for app placeholder-chartboost-id"));
		assertTrue(logged("FacebookSettings", "install published for app 000000000000000"));
	}

	@Test
	public void unpaidTransactionEndsInOnError() {
		// With s_Paid false, idling the looper delivers exactly one callback, onError with code
		// -1005.
		WizQAPI.processTransaction(m_Activity, new ShopBillingItem("gold.100"), m_Recorder);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("error -1005"), m_Recorder.m_Calls);
	}

	@Test
	public void paidTransactionIsConsumedAndSucceeds() {
		// With s_Paid set, the only callback recorded is onSuccess with the item's id.
		IabHelper.s_Paid = true;
		WizQAPI.processTransaction(m_Activity, new ShopBillingItem("gold.100"), m_Recorder);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("transaction gold.100"), m_Recorder.m_Calls);
	}

	@Test
	public void loginUserDataAndLogout() {
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		// This MAC becomes the user id 123456abcdef with its colons dropped, as the recorded login
		// and user calls show.
		shadowOf(wifiInfo).setMacAddress("12:34:56:ab:cd:ef");
		shadowOf((WifiManager) m_Activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		WizQAPI.initialize(m_Activity, R.xml.wizqapi_configuration);
		// Before login saveData returns false; after login a missing key loads as null and a saved
		// value loads back unchanged.
		assertFalse(WizQAPI.saveData(m_Activity, "progress", "before login"));

		WizQAPI.login(m_Activity, m_Recorder);
		WizQAPI.getMyself(m_Recorder);
		WizQAPI.checkProfanity("hello", m_Recorder);
		assertNull(WizQAPI.loadData(m_Activity, "progress", false));
		assertTrue(WizQAPI.saveData(m_Activity, "progress", "{\"level\":3}"));
		assertEquals("{\"level\":3}", WizQAPI.loadData(m_Activity, "progress", false));
		WizQAPI.logout(m_Recorder);
		assertEquals(List.of("login 123456abcdef", "user 123456abcdef", "profanity true", "logout"), m_Recorder.m_Calls);
	}

	@Test
	public void loginWithoutARealMacKeepsAnIdOfItsOwn() {
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();	// newer Android's placeholder MAC for every device
		WifiManager wifiManager = (WifiManager) m_Activity.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setConnectionInfo(wifiInfo);
		WizQAPI.login(m_Activity, m_Recorder);
		// The placeholder MAC with its colons dropped would be 020000000000, one id shared by
		// every device, so the login must report something else.
		assertNotEquals("login 020000000000", m_Recorder.m_Calls.get(0));
		shadowOf(wifiInfo).setMacAddress(null);	// Wi-Fi off
		shadowOf(wifiManager).setConnectionInfo(wifiInfo);
		WizQAPI.login(m_Activity, m_Recorder);
		// With no MAC at all, the second login reports the same id as the first, so the fallback
		// id is kept rather than made anew.
		assertEquals(m_Recorder.m_Calls.get(0), m_Recorder.m_Calls.get(1));
	}

	@Test
	public void sharingNeedsTheAppInstalled() {
		assertFalse(WizQAPI.shareLinkToFacebook(m_Activity, "http://example.com"));
		assertFalse(WizQAPI.shareLinkToTwitter(m_Activity, "http://example.com"));
	}

	@Test
	public void crossSellListShowsTheAdServersGames() {
		// Each title is read after its row's icon arrives; the expected list is the four rows in
		// adapter order.
		ListAdapter adapter = openCrossSell().getAdapter();
		assertNotNull(adapter);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(filledTitle(adapter.getView(i, null, null)));
		}
		assertEquals(List.of("Go Club", "Big Two", "Night Market Bingo", "Tile Solitaire"), titles);
	}

	@Test
	public void crossSellRecycledRowShowsItsOwnGame() {
		ListAdapter adapter = openCrossSell().getAdapter();
		View first = adapter.getView(0, null, null);
		assertEquals("Go Club", filledTitle(first));
		// Row 0's view is passed back as convertView, so the reused row must now show row 1's
		// game.
		assertEquals("Big Two", filledTitle(adapter.getView(1, first, null)));
	}

	@Test
	public void crossSellListStaysEmptyOnAdServerError() {
		// The request goes to a path the ad server does not serve; on that failure the list gets
		// no adapter at all.
		System.setProperty("wizq.ad.url", m_AdServer.baseUrl() + "/xsell/mobile/missing.php");
		assertNull(openCrossSell().getAdapter());
	}

	@Test
	public void bannerShowsAnAdAndMoreGamesOpensTheList() {
		AdLayout layout = showBanner();
		layout.findViewById(R.id.more_games_button).performClick();
		// follow fails unless the more-games click started the cross-sell activity.
		Host.follow(m_Activity, WizQCrossSellActivity.class);
		layout.stopAds();
	}

	@Test
	public void bannerClickTracksScreenMetricsAndOpensTheGame() {
		AdLayout layout = showBanner();
		layout.findViewById(R.id.ad_view).performClick();
		// The market intent is started only after the click has reached the ad server, so the
		// looper runs on the real clock for up to five seconds.
		assertTrue(Host.idleUntil(() -> shadowOf(m_Activity).peekNextStartedActivity() != null, 5000));
		Intent market = shadowOf(m_Activity).getNextStartedActivity();
		assertTrue(market.getDataString().startsWith("market://details?id="));
		Map<String, String> query = m_AdServer.lastClickQuery();
		// Each screen metric in the query the ad server received must be present and other than
		// "0"; the metric name is the failure message.
		for (String metric : new String[] {"screen_width", "screen_height", "screen_density"}) {
			assertNotEquals(metric, "0", query.get(metric));
		}
		layout.stopAds();
	}

	@Test
	public void bannerStoppedWhileLoadingStaysStopped() {
		WizQAPI.initialize(m_Activity, R.xml.wizqapi_configuration);
		AdView adView = new AdView(m_Activity);
		adView.show(m_Activity, () -> m_Recorder.m_Calls.add("ad"));
		// stopAds comes right after show, while the ad request is still queued; once the tasks
		// finish, the view must have no image and the callback must never have run.
		adView.stopAds();
		awaitTasks();
		assertNull(adView.getDrawable());
		assertEquals(List.of(), m_Recorder.m_Calls);
	}

	private AdLayout showBanner() {
		WizQAPI.initialize(m_Activity, R.xml.wizqapi_configuration);
		AdLayout layout = new AdLayout(m_Activity);
		m_Activity.setContentView(layout);
		layout.show(m_Activity, AdType.AD_640x100);
		View adView = layout.findViewById(R.id.ad_view);
		assertTrue(Host.idleUntil(() -> adView.getVisibility() == View.VISIBLE, 5000));
		assertNotNull(((AdView) adView).getDrawable());
		assertEquals(View.VISIBLE, layout.findViewById(R.id.more_games_button).getVisibility());
		return layout;
	}

	/** Opens the list from the SDK's call and waits until its request to the ad server is done. */
	private ListView openCrossSell() {
		WizQAPI.initialize(m_Activity, R.xml.wizqapi_configuration);
		WizQAPI.openCrossSellActivity(m_Activity);
		WizQCrossSellActivity activity = Host.follow(m_Activity, WizQCrossSellActivity.class);
		awaitTasks();
		return activity.findViewById(R.id.banner_list_view);
	}

	/** Waits until the SDK's tasks started so far are done, and runs what they posted. */
	private static void awaitTasks() {
		CountDownLatch requestDone = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(requestDone::countDown);	// runs after the tasks started before
		try {
			// A queue that does not drain within five seconds fails the test instead of hanging
			// it.
			assertTrue(requestDone.await(5, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A row's title, once its icon has come from the ad server. */
	private static String filledTitle(View row) {
		TextView title = row.findViewById(R.id.title_textview);
		// The result of idleUntil is not checked: on timeout the empty title goes to the caller's
		// assertion.
		Host.idleUntil(() -> title.length() > 0, 5000);
		return title.getText().toString();
	}

	private static boolean logged(String tag, String message) {
		// Matches the whole message, not a part of it, among the lines ShadowLog captured for that
		// tag.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> message.equals(item.msg));
	}

	/** Records what the SDK's calls report. */
	private static class Recorder implements OnLoginCompleteListener, OnGetUserCompleteListener, OnCheckProfanityCompleteListener,
			OnLogoutCompleteListener, OnProcessTransactionWithDialogCompleteListener {
		/**
		 * Each callback appends one short string, so a test can compare the whole sequence with
		 * one assertEquals.
		 */
		final List<String> m_Calls = new ArrayList<String>();

		public void onLoginComplete(String userID) {
			m_Calls.add("login " + userID);
		}

		public void onLoginError(int errorCode, String message) {
			m_Calls.add("login error " + errorCode);
		}

		public void onLoginCancel() {
			m_Calls.add("login cancel");
		}

		/**
		 * Several listener interfaces name their method onSuccess; the parameter type tells which
		 * callback the SDK made.
		 */
		public void onSuccess(SocialNetworkUser user) {
			m_Calls.add("user " + user.getId());
		}

		public void onSuccess(boolean isClean) {
			m_Calls.add("profanity " + isClean);
		}

		public void onSuccess() {
			m_Calls.add("logout");
		}

		public void onSuccess(ShopTransaction transaction) {
			m_Calls.add("transaction " + transaction.getID());
		}

		public void onCancel() {
			m_Calls.add("cancel");
		}

		public void onError(int errorCode, String message) {
			m_Calls.add("error " + errorCode);
		}
	}
}
