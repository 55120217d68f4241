/*
 * String constants naming web request commands, covering a version check, a user and server list
 * lookup, and Android payment nonce and purchase verification steps.
 */
package wizq.mjtw.com.webConnection;

public class Command
{
	public static final String CHECK_VERSION = "check_version";
	public static final String GET_USER_AND_SERVER_LIST = "get_user_and_server_list_with_device_id";
	public static final String GENERATE_ANDROID_PAYMENT_NONCE = "generate_android_payment_nonce";
	public static final String CONSUME_ANDROID_PAYMENT_NONCE_ON_FAILURE = "consume_android_payment_nonce_on_failure";
	public static final String VERIFY_IN_APP_PURCHASE_ANDROID = "verify_in_app_purchase_android";
}
