package wizq.mjtw.vending.billing;

/**
 * Constants of the Market billing (v2) requests.
 */
public final class BillingConstants {
	/** The request id of a request that the Market did not take; no Market response carries it. */
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1L;

	private BillingConstants() {
	}
}
