// Stand-in for the In-app Billing v3 sample helper (IabHelper) over Google Play: it answers UNPAID.
// Setup succeeds, the user owns nothing, every purchase flow ends as cancelled by the user, and
// consuming fails because nothing is owned. Only test code may set s_Paid, which makes purchases
// go through: the item is then owned until it is consumed. Answers arrive on the main thread, as
// the helper's do.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	private static final int IABHELPER_USER_CANCELLED = -1005;

	/** Test-only switch, false (unpaid) by default. */
	public static volatile boolean s_Paid = false;
	/** The items the user owns, by SKU; the store keeps them for every helper. */
	private static final Map<String, Purchase> s_OwnedMap = new HashMap<String, Purchase>();

	private final Handler m_MainHandler = new Handler(Looper.getMainLooper());
	private boolean m_DebugLog = false;
	private String m_DebugTag = "IabHelper";
	private boolean m_SetupDone = false;
	private boolean m_Disposed = false;

	/**
	 * The key is the app's public key that purchase signatures are checked against. Unpaid, no
	 * purchase is ever made; a test's paid purchase carries no signed data, so nothing is checked
	 * with it.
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
		Inventory inventory = new Inventory();
		synchronized (s_OwnedMap) {
			for (Purchase purchase : s_OwnedMap.values()) {
				inventory.addPurchase(purchase);
			}
		}
		return inventory;
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		checkNotDisposed();
		logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
		m_MainHandler.post(new Runnable() {
			public void run() {
				Purchase purchase = s_Paid ? new Purchase(sku) : null;
				if (purchase != null) {
					synchronized (s_OwnedMap) {
						s_OwnedMap.put(sku, purchase);
					}
				}
				if (listener != null) {
					listener.onIabPurchaseFinished(purchase != null ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
							: new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), purchase);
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
				boolean owned;
				synchronized (s_OwnedMap) {
					owned = purchase != null && s_OwnedMap.remove(purchase.getSku()) != null;
				}
				if (listener != null) {
					listener.onConsumeFinished(purchase, owned ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
							: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + (purchase == null ? null : purchase.getSku())));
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
