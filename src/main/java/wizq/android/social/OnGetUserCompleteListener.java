package wizq.android.social;

/**
 * Listener which fired after getting profile detail of logged-in user
 *
 */
public interface OnGetUserCompleteListener {

	/**
	 * Invoked when getting user profile request success
	 * 
	 * @param user
	 */
	public abstract void onSuccess(SocialNetworkUser user);
	
	/**
	 * Invoked when getting user profile is complete with an error.
	 *
	 * @param errorCode
	 * @param message
	 */
	public void onError(int errorCode, String message);

}
