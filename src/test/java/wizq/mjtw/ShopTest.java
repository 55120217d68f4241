/*
 * Drives the lobby's gold shop and ads under Robolectric against a locally started game server.
 * Each test resets the process, starts the server and binds the Market, then logs a new player in
 * through the splash, initialization and login-summary screens to reach the lobby. A purchase
 * opens the shop dialog, clicks the first catalog button and follows the checkout hand-off: the
 * lobby finishes and the billing service starts a new one, which the test builds from the started
 * intent. Gold is checked both on the server's account record and in the lobby's text. The paid
 * test sets a private key on the billing service class; the others leave it null.
 */
package wizq.mjtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingServiceStandIn;

import java.security.KeyPairGenerator;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.game.GameServer;
import wizq.mjtw.activity.InitializationActivity;
import wizq.mjtw.activity.LobbyActivity;
import wizq.mjtw.activity.SplashScreenActivity;
import wizq.mjtw.datamodel.PurchasableProduct;
import wizq.mjtw.system.BillingManager;
import wizq.mjtw.system.UserManager;
import wizq.mjtw.ui.view.InitializeAccountDialog;
import wizq.mjtw.ui.view.LoginSummaryDialog;
import wizq.mjtw.ui.view.ShoppingDialog;
import wizq.utils.tools.HelperFunctions;

/**
 * The lobby's shop (Market billing v2 through the stand-in Market and game server) and its ads.
 * The application is made after the process reset, so that its billing registration is this run's.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ShopTest {
	private GameServer m_Server;
	/**
	 * Controller of the lobby now on screen; checkout replaces it with the relaunched lobby, and
	 * it stays null in tests that never reach a lobby, which is why tearDown checks it.
	 */
	private ActivityController<LobbyActivity> m_Lobby;

	@Before
	public void setUp() throws Exception {
		Host.resetProcess();
		m_Server = Host.startGameServer();
		Host.bindMarket();
	}

	@After
	public void tearDown() throws Exception {
		// The key is a static field of the billing service class, so it outlives the test;
		// clearing it keeps the next test's purchases unpaid.
		MarketBillingServiceStandIn.s_PaidSigningKey = null;
		if (m_Lobby != null) {
			m_Lobby.pause().stop().destroy();	// leaving ends the lobby's table list timer
		}
		Host.resetProcess();
		m_Server.stop();
	}

	@Test
	public void shopListsProductsAndUnpaidPurchaseLeavesGold() {
		LobbyActivity lobby = loginToLobby();
		int gold = myGold();
		ShoppingDialog shop = openShop(lobby);
		LinearLayout list = shop.findViewById(R.id.catalogButtonLayout);
		assertEquals(BillingManager.getInstance().getAvailableProductList().size(), list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			PurchasableProduct product = BillingManager.getInstance().getAvailableProductList().get(i);
			assertTrue(((Button) list.getChildAt(i)).getText().toString().endsWith(lobby.getString(product.getPriceStringID())));
		}
		list.getChildAt(0).performClick();
		// No signing key is set here, so the checkout comes back unpaid.
		LobbyActivity relaunched = checkout(lobby);	// the user cancelled it
		// Waiting, up to 5000 ms, for the headcount to read the concurrent-users label followed by
		// 1 makes sure the relaunched lobby has its server data before the message and gold are
		// read.
		assertTrue(Host.idleUntil(() -> text(relaunched, R.id.lobbyHeadcountTextView).equals(relaunched.getString(R.string.concurrent_users) + "1"), 5000));
		assertEquals("\tWelcome to the stand-in game server.", text(relaunched, R.id.systemMessageTextView));
		assertEquals(gold, myGold());
		// The lobby shows gold with thousands separators, as in the "Tester 5,400" text that
		// TableTest reads.
		assertTrue(goldText(relaunched).contains(HelperFunctions.getCommaSeparatedString(gold)));
	}

	@Test
	public void paidPurchaseIsVerifiedByServerAndLobbyShowsNewGold() throws Exception {
		// A fresh RSA private key for each run; it is set before login, so the Market's answer to
		// this purchase counts as paid and the server must credit the gold.
		MarketBillingServiceStandIn.s_PaidSigningKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
		LobbyActivity lobby = loginToLobby();
		int gold = myGold();
		openShop(lobby).<LinearLayout>findViewById(R.id.catalogButtonLayout).getChildAt(0).performClick();
		LobbyActivity relaunched = checkout(lobby);
		// For example, a balance of 6000 is expected to show as 26,000.
		String expected = HelperFunctions.getCommaSeparatedString(gold + 20000);	// android.wizq.mahjongtw.20000g
		// The lobby's text changes only after the server has verified the purchase, so it is
		// polled for up to 5 s before the server record is compared.
		assertTrue(Host.idleUntil(() -> goldText(relaunched).contains(expected), 5000));
		assertEquals(gold + 20000, myGold());
	}

	@Test
	public void shopShownAgainListsEachProductOnce() {
		// A bare activity is enough here, with no login or server: showing the same dialog a
		// second time must not add the catalog buttons again.
		ShoppingDialog shop = new ShoppingDialog(Robolectric.buildActivity(Activity.class).setup().get());
		shop.show();
		shop.dismiss();
		shop.show();
		assertEquals(BillingManager.getInstance().getAvailableProductList().size(), shop.<LinearLayout>findViewById(R.id.catalogButtonLayout).getChildCount());
	}

	@Test
	public void lobbyShowsBannerAndEarnOpensOfferWall() {
		LobbyActivity lobby = loginToLobby();
		LinearLayout ad = lobby.findViewById(R.id.lobbyAdLayout);
		// The banner view is added later, not during the lobby's setup, so the test waits up to 2
		// s for exactly one child.
		assertTrue(Host.idleUntil(() -> ad.getChildCount() == 1, 2000));
		lobby.findViewById(R.id.earnGoldButton).performClick();
		// The offer wall request is seen only as a log line under the TapjoyConnect tag.
		assertTrue(ShadowLog.getLogsForTag("TapjoyConnect").stream().anyMatch(l -> l.msg.startsWith("offer wall requested")));
	}

	private int myGold() {
		// The gold is read under the server object's monitor, so it is not taken in the middle of
		// code that synchronizes on the same object.
		synchronized (m_Server) {
			return m_Server.account(UserManager.getInstance().getMyUserID()).gold;
		}
	}

	private static String goldText(LobbyActivity lobby) {
		return text(lobby, R.id.userInfoTextView);
	}

	private static String text(LobbyActivity lobby, int id) {
		return ((TextView) lobby.findViewById(id)).getText().toString();
	}

	/**
	 * The Market's checkout covers the lobby, which is paused and finishes; when the Market answers, the
	 * billing service starts the lobby again. Returns the new lobby, resumed.
	 */
	private LobbyActivity checkout(LobbyActivity lobby) {
		// The purchase click must start an activity in the Market's package; the lobby is then
		// paused as if that screen covered it.
		assertEquals("com.android.vending", shadowOf(lobby).getNextStartedActivity().getPackage());
		m_Lobby.pause();
		assertTrue(lobby.isFinishing());
		assertTrue(Host.idleUntil(ShopTest::lobbyRelaunched, 5000));
		// The old lobby is stopped and destroyed before a new one is built from the intent the
		// billing service started on the application.
		m_Lobby.stop().destroy();
		// getNextStartedActivity removes the intent that lobbyRelaunched only peeked at.
		m_Lobby = Robolectric.buildActivity(LobbyActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		return m_Lobby.get();
	}

	/** Whether the billing service has started the lobby again, as it does when a checkout ends. */
	private static boolean lobbyRelaunched() {
		// Peeking leaves the intent in place so that checkout can still take it afterwards.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return intent != null && LobbyActivity.class.getName().equals(intent.getComponent().getClassName());
	}

	private static ShoppingDialog openShop(LobbyActivity lobby) {
		lobby.findViewById(R.id.buyGoldButton).performClick();
		// Idling the main looper lets the click's dialog show before the latest dialog is taken.
		shadowOf(Looper.getMainLooper()).idle();
		return (ShoppingDialog) ShadowDialog.getLatestDialog();
	}

	/** Logs a new player in through the app's screens, as far as the lobby. */
	private LobbyActivity loginToLobby() {
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// Three seconds of looper time lets the splash screen reach its hand-over to the
		// initialization screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ActivityController<InitializationActivity> init = Host.handOver(splash, InitializationActivity.class);
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof InitializeAccountDialog, 5000));
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.playerNameTextEdit)).setText("Buyer");
		form.findViewById(R.id.submitAccountButton).performClick();
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginSummaryDialog, 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.closeLoginSummaryButton).performClick();
		// The initialization screen must finish before its next activity is taken as the lobby.
		assertTrue(Host.idleUntil(() -> init.get().isFinishing(), 5000));
		m_Lobby = Host.handOver(init, LobbyActivity.class);
		Host.idleFor(100);
		return m_Lobby.get();
	}
}
