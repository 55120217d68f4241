// Stand-in for the Android Market's In-app Billing v2 service (the one bound with the action
// "com.android.vending.billing.MarketBillingService.BIND"). It answers UNPAID: billing is
// supported, but every purchase ends as cancelled by the user, so no purchase data ever exists.
// Only test code may set s_PaidSigningKey, which makes purchases go through, with the purchase
// data signed by that key. A paid checkout closes (its RESPONSE_CODE, RESULT_OK) once the app has
// confirmed the purchase's notification. Answers come from the requests and the notifications it
// holds; its broadcasts go out on the main thread after the request has returned, as the Market's
// arrive.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.LinkedHashMap;
import java.util.Map;

public class MarketBillingServiceStandIn extends Service {
	/**
	 * Test-only switch, null (unpaid) by default. A key makes every purchase go through; the
	 * purchase data is then signed with it (SHA1withRSA, Base64). The stand-in game server checks
	 * the purchase's nonce, not this signature.
	 */
	public static volatile PrivateKey s_PaidSigningKey = null;

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int RESULT_ERROR = 6;

	private final Handler m_MainHandler = new Handler(Looper.getMainLooper());
	private long m_LastRequestID = 0;
	private long m_LastNotificationID = 0;
	/** Purchases notified to the app and not yet confirmed, by notification id. */
	private final Map<String, JSONObject> m_PendingOrderMap = new LinkedHashMap<String, JSONObject>();
	/** The purchase request of each pending purchase, by notification id, answered at its confirmation. */
	private final Map<String, Long> m_CheckoutRequestMap = new LinkedHashMap<String, Long>();

	private final IMarketBillingService.Stub m_Binder = new IMarketBillingService.Stub() {
		public Bundle sendBillingRequest(Bundle request) {
			synchronized (MarketBillingServiceStandIn.this) {
				return answer(request);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return m_Binder;
	}

	private Bundle answer(Bundle request) {
		Bundle response = new Bundle();
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		if (request.getInt("API_VERSION") != 1 || packageName == null || !packageName.equals(getPackageName())) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		else if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", RESULT_OK);
		}
		else if ("REQUEST_PURCHASE".equals(method) && request.getString("ITEM_ID") != null) {
			requestPurchase(request, packageName, response);
		}
		else if ("GET_PURCHASE_INFORMATION".equals(method) && request.containsKey("NONCE") && request.getStringArray("NOTIFY_IDS") != null) {
			getPurchaseInformation(request.getLong("NONCE"), request.getStringArray("NOTIFY_IDS"), packageName, response);
		}
		else if ("CONFIRM_NOTIFICATIONS".equals(method) && request.getStringArray("NOTIFY_IDS") != null) {
			boolean anyConfirmed = false;
			for (String notifyID : request.getStringArray("NOTIFY_IDS")) {
				anyConfirmed |= (m_PendingOrderMap.remove(notifyID) != null);
			}
			long requestID = acceptRequest(response);
			broadcastResponseCode(packageName, requestID, anyConfirmed ? RESULT_OK : RESULT_ERROR);
			for (String notifyID : request.getStringArray("NOTIFY_IDS")) {
				Long checkoutRequestID = m_CheckoutRequestMap.remove(notifyID);
				if (checkoutRequestID != null) {
					broadcastResponseCode(packageName, checkoutRequestID, RESULT_OK);
				}
			}
		}
		else {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		return response;
	}

	/**
	 * Hands out the checkout intent. Unpaid, the user then cancels it; paid, the purchase is made
	 * and notified with IN_APP_NOTIFY, and the checkout is answered when that is confirmed.
	 */
	private void requestPurchase(Bundle request, String packageName, Bundle response) {
		String itemID = request.getString("ITEM_ID");
		long requestID = acceptRequest(response);
		Intent checkout = new Intent(Intent.ACTION_MAIN).setPackage("com.android.vending")
				.putExtra("ITEM_ID", itemID).putExtra("REQUEST_ID", requestID);
		response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(this, (int) requestID, checkout,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));

		if (s_PaidSigningKey == null) {
			broadcastResponseCode(packageName, requestID, RESULT_USER_CANCELED);
			return;
		}
		String notificationID = String.valueOf(++m_LastNotificationID);
		try {
			JSONObject order = new JSONObject();
			order.put("notificationId", notificationID);
			order.put("orderId", packageName + ".order." + m_LastNotificationID);
			order.put("packageName", packageName);
			order.put("productId", itemID);
			order.put("purchaseTime", System.currentTimeMillis());
			order.put("purchaseState", 0);
			order.put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
			m_PendingOrderMap.put(notificationID, order);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		m_CheckoutRequestMap.put(notificationID, requestID);
		broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(packageName)
				.putExtra("notification_id", notificationID));
	}

	/**
	 * Sends the signed data of the pending purchases asked for, with the app's nonce, as
	 * PURCHASE_STATE_CHANGED. With none of them pending, the request ends in RESULT_ERROR.
	 */
	private void getPurchaseInformation(long nonce, String[] notifyIDs, String packageName, Bundle response) {
		long requestID = acceptRequest(response);
		JSONArray orders = new JSONArray();
		for (String notifyID : notifyIDs) {
			if (m_PendingOrderMap.containsKey(notifyID)) {
				orders.put(m_PendingOrderMap.get(notifyID));
			}
		}
		PrivateKey signingKey = s_PaidSigningKey;
		if (orders.length() == 0 || signingKey == null) {
			broadcastResponseCode(packageName, requestID, RESULT_ERROR);
			return;
		}
		String signedData;
		String signature;
		try {
			signedData = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(signingKey);
			signer.update(signedData.getBytes(StandardCharsets.UTF_8));
			signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		} catch (JSONException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		broadcastResponseCode(packageName, requestID, RESULT_OK);
		broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(packageName)
				.putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", signature));
	}

	private long acceptRequest(Bundle response) {
		long requestID = ++m_LastRequestID;
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", requestID);
		return requestID;
	}

	private void broadcastResponseCode(String packageName, long requestID, int responseCode) {
		broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName)
				.putExtra("request_id", requestID).putExtra("response_code", responseCode));
	}

	private void broadcast(final Intent intent) {
		m_MainHandler.post(new Runnable() {
			public void run() {
				sendBroadcast(intent);
			}
		});
	}
}
