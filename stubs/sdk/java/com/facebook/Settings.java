// Stand-in for the Facebook SDK's Settings: publishInstallAsync records the install report in the
// log (tag "FacebookSettings") instead of sending it, and answers the callback on the main thread
// with a response that carries no error.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class Settings {
	private static final String TAG = "FacebookSettings";

	private Settings() {
	}

	public static void publishInstallAsync(Context context, final String applicationID, final Request.Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Log.i(TAG, "install published for app " + applicationID);
				if (callback != null) {
					callback.onCompleted(new Response(null));
				}
			}
		});
	}
}
