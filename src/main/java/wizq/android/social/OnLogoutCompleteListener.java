package wizq.android.social;

/**
 * Listener which fired after logout 
 *
 */
public interface OnLogoutCompleteListener {
	
	/**
	 * Invoked when logging out is complete with success.
	 * 
	 */
	public void onSuccess();	
	
	
	/**
	 * Invoked when user hits cancel button
	 */
	public void onCancel();
	
	

}
