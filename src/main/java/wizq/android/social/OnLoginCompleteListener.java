package wizq.android.social;

/**
 * Listener which fired after user logs in or cancels logging in.
 *
 */
public interface OnLoginCompleteListener {
	
	/**
	 * Invoked when login is complete with success.
	 * 
	 * @param userID 
	 * 
	 */
	public void onLoginComplete(String userID);	
	
	/**
	 * Invoked when login is complete with an error.
	 *
	 * @param errorCode
	 * @param message
	 */
	public void onLoginError ( int errorCode, String message );
	
	/**
	 * Invoked when user hits cancel button from the login interface.
	 * 
	 */
	public void onLoginCancel();

}
