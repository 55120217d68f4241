/*
 * Application subclass that lifts StrictMode thread checks in its constructor and creates a full
 * wake lock that is not reference-counted, exposed through getDeviceWakeLock. At creation it
 * builds a BillingService, registers it with the BillingManager singleton and asks whether billing
 * is supported. onTerminate reverses both.
 */
package wizq.mjtw.application;

import android.app.Application;
import android.os.PowerManager;
import android.os.StrictMode;

import wizq.mjtw.service.BillingService;
import wizq.mjtw.system.BillingManager;
import wizq.utils.tools.HelperFunctions;

public class MainApplication extends Application
{
	private PowerManager.WakeLock		m_DeviceWakeLock;
	private final BillingManager		m_BillingManager;

	public MainApplication() 
	{		
		// Permitting everything turns off all thread-policy checks for the thread building the
		// application.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		m_BillingManager = BillingManager.getInstance();		
	}

	@Override
	public void onCreate() 
	{		
		HelperFunctions.traceWriteLine("MainApplication.onCreate");

		super.onCreate();

		PowerManager pm					= (PowerManager)this.getSystemService(POWER_SERVICE);
		m_DeviceWakeLock				= pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "POWER");
		// The full wake lock is held while a screen is in front: UIBasedActivity acquires it on
		// resume and releases it on pause.
		m_DeviceWakeLock.setReferenceCounted(false);

		BillingService transactionMgr	= new BillingService();
		// The service is built here, not started by the system, so it is handed this application
		// as its base context before the manager gets it.
		transactionMgr.attachBaseContext(this);

		m_BillingManager.registerBillingService(transactionMgr);
		m_BillingManager.checkBillingSupported();
	}

	public PowerManager.WakeLock getDeviceWakeLock()
	{
		return m_DeviceWakeLock;
	}

	@Override	
	public void onTerminate() 
	{
		HelperFunctions.traceWriteLine("MainApplication.onTerminate");

		m_BillingManager.unregisterBillingService();
		// Because the lock is not reference-counted, this one release frees it however many times
		// it was acquired.
		m_DeviceWakeLock.release();		
		super.onTerminate();		
	}
}
