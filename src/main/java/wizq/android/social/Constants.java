package wizq.android.social;

/**
 * Limits used when paging user and friend requests.
 */
public class Constants {
	/**
	 * Maximum number of users to retrieve per time
	 */
	public static final int GET_USERS_MAXIMUM_HEADCOUNT = 100;
	/**
	 * Default batch size when sending getFriends request to WizQ server.
	 */
	public static final int GET_FRIENDS_BATCH_SIZE = 20;
}
