// Stand-in for the Chartboost SDK: one shared instance that remembers the app id it was started
// with and logs the session start (tag "Chartboost"). It shows no interstitials and reaches no
// server, so the lifecycle calls have nothing to do.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static final String TAG = "Chartboost";

	private static Chartboost s_Chartboost = null;

	private String m_AppID = null;

	private Chartboost() {
	}

	public static synchronized Chartboost sharedChartboost() {
		if (s_Chartboost == null) {
			s_Chartboost = new Chartboost();
		}
		return s_Chartboost;
	}

	/**
	 * The delegate (ChartboostDelegate in the SDK) is not used here, so any object or null is taken.
	 */
	public void onCreate(Activity activity, String appID, String appSignature, Object delegate) {
		m_AppID = appID;
	}

	public void startSession() {
		Log.i(TAG, "session started for app " + m_AppID);
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}
}
