// Stand-in for the Tapjoy SDK's TapjoyConnect: no Tapjoy server is reached. The offer wall and
// completed actions are only logged (tag "TapjoyConnect"), and a display ad is a plain grey
// placeholder view with the word "Ad", of the requested banner size.
package com.tapjoy;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TapjoyConnect {
	private static final String TAG = "TapjoyConnect";

	private static TapjoyConnect s_TapjoyConnect = null;

	private final Context m_Context;
	private final String m_AppID;
	private String m_UserID = null;
	private boolean m_BannerAdAutoRefresh = true;
	private String m_BannerAdSize = "320x50";

	private TapjoyConnect(Context context, String appID) {
		m_Context = context.getApplicationContext();
		m_AppID = appID;
	}

	/**
	 * Makes the instance that getTapjoyConnectInstance returns from now on.
	 */
	public static void requestTapjoyConnect(Context context, String appID, String secretKey) {
		s_TapjoyConnect = new TapjoyConnect(context, appID);
		Log.i(TAG, "connect requested for app " + appID);
	}

	/**
	 * Returns the instance made by the last requestTapjoyConnect, or null before the first one.
	 */
	public static TapjoyConnect getTapjoyConnectInstance() {
		if (s_TapjoyConnect == null) {
			Log.e(TAG, "getTapjoyConnectInstance called before requestTapjoyConnect");
		}
		return s_TapjoyConnect;
	}

	public void setUserID(String userID) {
		m_UserID = userID;
		Log.i(TAG, "user id " + userID);
	}

	/**
	 * Records that the offer wall was asked for; no offers exist here.
	 */
	public void showOffers() {
		Log.i(TAG, "offer wall requested for user " + m_UserID + " of app " + m_AppID);
	}

	public void enableBannerAdAutoRefresh(boolean enable) {
		m_BannerAdAutoRefresh = enable;
	}

	public void setBannerAdSize(String size) {
		m_BannerAdSize = size;
	}

	/**
	 * Answers later on the main thread, as the SDK answers after its download: the notifier gets a
	 * placeholder view of the banner size, or a failure when that size cannot be read.
	 */
	public void getDisplayAd(final TapjoyDisplayAdNotifier notifier) {
		final String size = m_BannerAdSize;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String[] parts = size == null ? new String[0] : size.split("x");
				int width, height;
				try {
					width = Integer.parseInt(parts[0]);
					height = Integer.parseInt(parts[1]);
				} catch (RuntimeException e) {
					notifier.getDisplayAdResponseFailed("unknown banner size " + size);
					return;
				}
				TextView adView = new TextView(m_Context);
				adView.setText("Ad");
				adView.setTextColor(Color.WHITE);
				adView.setBackgroundColor(Color.DKGRAY);
				adView.setGravity(Gravity.CENTER);
				adView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
				Log.i(TAG, "display ad " + size + (m_BannerAdAutoRefresh ? ", auto refresh" : ""));
				notifier.getDisplayAdResponse(adView);
			}
		});
	}

	/**
	 * Records a completed pay-per-action event.
	 */
	public void actionComplete(String actionID) {
		Log.i(TAG, "action complete " + actionID + " for user " + m_UserID);
	}
}
