/*
 * Robolectric tests of the app's start, run from the launcher intent. The splash screen shows an
 * image and, after three seconds, starts the initialization screen and finishes. The splash also
 * starts when the app targets Android 7, coming up in Traditional Chinese. It holds a wake lock
 * only while it is in front.
 */
package wizq.mjtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import wizq.mjtw.activity.InitializationActivity;
import wizq.mjtw.activity.SplashScreenActivity;
import wizq.mjtw.application.MainApplication;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		Host.resetProcess();
		Host.bindMarket();
	}

	@Test
	public void launcherShowsSplashThenInitialization() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		// The intent is resolved from the manifest, so this checks that the splash is the declared
		// entry point.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("wizq.mjtw");
		assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

		ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
		SplashScreenActivity splash = controller.get();
		android.view.ViewGroup content = splash.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof android.widget.ImageView);

		// At 2,900 ms, just short of three seconds, nothing may have started; the next 200 ms,
		// 3,100 ms in all, must start the initialization screen.
		shadowOf(splash.getMainLooper()).idleFor(java.time.Duration.ofMillis(2900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(splash.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(InitializationActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/** From Android 7 on, an app that targets it may not open world-readable preferences. */
	@Test
	public void splashStartsWhenTheAppTargetsAndroid7() {
		// The target is set on the shared ApplicationInfo before the activity is built, so the
		// splash's start-up runs under the Android 7 rules; the locale check shows that start-up
		// ran to its end.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = android.os.Build.VERSION_CODES.N;
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(java.util.Locale.TRADITIONAL_CHINESE, splash.getResources().getConfiguration().locale);
	}

	/** The screen is kept on while the app is in front, and no longer once the user has left it. */
	@Test
	public void leavingTheAppReleasesTheWakeLock() {
		ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Pausing and stopping, as leaving the app does, must release the latest wake lock.
		controller.pause().stop();
		assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
