/*
 * Groups the app's enums: an alert level with no attached data, and two enums that carry an
 * integer value. Each of those two maps an integer back to a constant by a linear scan over
 * values(), falling back to UNKNOWN when no constant matches.
 */
package wizq.mjtw.system;

public class Enums {

	public enum AlertLevel {
		UNKNOWN, MESSAGE_ONLY, RECONNECT, SELF_DESTRUCT
	};

	public enum ReturnCode {

		UNKNOWN(-1), SUCCESS(0), CHECK_VERSION_INVALID_DOMAIN(1), GET_USER_AND_SERVER_LIST_WITH_DEVICE_ID_INVALID_DEVICE_ID(
				2), WEB_REQUEST_INVALID_XML(3), WEB_REQUEST_INVALID_COMMAND(4), WEB_REQUEST_UNKNOWN_COMMAND(
				5), CHECK_IF_ACCOUNT_EXISTS_INVALID_DEVICE_ID(6), WEB_REQUEST_SERVER_NOT_AVAILABLE(
				7), GAME_SERVER_NOT_AVAILABLE(8);

		private int m_Value = 0;

		private ReturnCode(int value) {
			this.m_Value = value;
		}

		public boolean isSuccess() {
			// Resolves to the equals(int) overload below, not Object.equals, so this compares
			// SUCCESS's value 0 with this constant's own value.
			return SUCCESS.equals(m_Value);
		}

		public int getValue() {
			return m_Value;
		}

		public boolean equals(int value) {
			return m_Value == value;
		}

		/**
		 * An unmatched value such as 42 yields UNKNOWN, and so does -1, since that is UNKNOWN's
		 * own value.
		 */
		public static ReturnCode get(int value) {
			ReturnCode result = UNKNOWN;
			for (ReturnCode thisType : ReturnCode.values()) {
				if (thisType.getValue() == value) {
					result = thisType;
					break;
				}
			}
			return result;
		}
	};

	public static enum ConnectionType {
		UNKNOWN(0), SOCKET(1), HTTP(2);

		private int m_Value = 0;

		private ConnectionType(int value) {
			this.m_Value = value;
		}

		private int getValue() {
			return m_Value;
		}

		/**
		 * Here UNKNOWN carries 0, so parseInt(0) and an unlisted value such as 3 both give
		 * UNKNOWN.
		 */
		public static ConnectionType parseInt(int value) {
			ConnectionType result = UNKNOWN;
			for (ConnectionType thisType : ConnectionType.values()) {
				if (thisType.getValue() == value) {
					result = thisType;
					break;
				}
			}
			return result;
		}
	}
}
