package wizq.android.social;

/**
 * Listener which fired after calling Check Profanity
 *
 */
public interface OnCheckProfanityCompleteListener {
	/**
	 * Invoked when Check Profanity is complete with an error.
	 *
	 * @param errorCode
	 * @param message
	 */
	public void onError ( int errorCode, String message );
	
	/**
	 * Invoked when Check Profanity is complete with success
	 * 
	 * @param result : true if input word has swear word
	 * 
	 */
	public void onSuccess(boolean result);	

}
