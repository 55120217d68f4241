// Stand-in for the In-app Billing v3 sample helper's IabResult: a response code (0 = success) and
// a message.
package com.android.vending.billing.util;

public class IabResult {
	private final int m_Response;
	private final String m_Message;

	public IabResult(int response, String message) {
		m_Response = response;
		m_Message = message + " (response: " + response + ")";
	}

	public int getResponse() {
		return m_Response;
	}

	public String getMessage() {
		return m_Message;
	}

	public boolean isFailure() {
		return m_Response != IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
