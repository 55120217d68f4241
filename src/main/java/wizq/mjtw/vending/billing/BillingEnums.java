package wizq.mjtw.vending.billing;

public final class BillingEnums {

	/**
	 * The Market's server response codes, declared in the Market's numeric order so that
	 * ordinal() is the code sent on the wire.
	 */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/**
		 * The response code of a Market code; an unknown code is RESULT_ERROR.
		 */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			if (index >= 0 && index < values.length) {
				return values[index];
			}
			return RESULT_ERROR;
		}
	}

	private BillingEnums() {
	}
}
