package wizq.android.social;

import java.util.ArrayList;

/**
 * Listener which fired after getting a list of user profiles
 *
 */
public interface OnGetUsersCompleteListener {
	/**
	 * Invoked when a list of user profile gets successfully.
	 * 
	 * @param users a list of user profiles
	 * 
	 */
	public abstract void onSuccess(ArrayList<SocialNetworkUser> users);	

	
	/**
	 * Invoked when a list of user profile gets complete with an error.
	 *
	 * @param errorCode
	 * @param message
	 */
	public void onError(int errorCode, String message);
	
}
