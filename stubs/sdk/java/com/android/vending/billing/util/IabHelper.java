// Stand-in for the In-app Billing v3 sample helper (IabHelper) over Google Play: it answers UNPAID.
// Setup succeeds, the user owns nothing, every purchase flow ends as cancelled by the user, and
// consuming fails because nothing is owned. Answers arrive on the main thread, as the helper's do.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	private static final int IABHELPER_USER_CANCELLED = -1005;

	private final Handler m_MainHandler = new Handler(Looper.getMainLooper());
	private boolean m_DebugLog = false;
	private String m_DebugTag = "IabHelper";
	private boolean m_SetupDone = false;
	private boolean m_Disposed = false;

	/**
	 * The key is the app's public key that purchase signatures are checked against. No purchase is
	 * ever made here, so nothing is checked with it.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable, String tag) {
		m_DebugLog = enable;
		m_DebugTag = tag;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		logDebug("Starting in-app billing setup.");
		m_MainHandler.post(new Runnable() {
			public void run() {
				m_SetupDone = true;
				if (listener != null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				}
			}
		});
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		checkNotDisposed();
		if (!m_SetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: queryInventory");
		}
		return new Inventory();
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		checkNotDisposed();
		logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
		m_MainHandler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
				}
			}
		});
	}

	/**
	 * The purchase flow above ends by itself, so no activity result is ever the helper's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkNotDisposed();
		m_MainHandler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + (purchase == null ? null : purchase.getSku())));
				}
			}
		});
	}

	public void dispose() {
		logDebug("Disposing.");
		m_SetupDone = false;
		m_Disposed = true;
	}

	private void checkNotDisposed() {
		if (m_Disposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	private void logDebug(String msg) {
		if (m_DebugLog) {
			Log.d(m_DebugTag, msg);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
