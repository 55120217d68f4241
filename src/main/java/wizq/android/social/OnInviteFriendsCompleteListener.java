package wizq.android.social;

import java.util.ArrayList;

/**
 * Listener which fired after user invites friends
 *
 */
public interface OnInviteFriendsCompleteListener {

	/**
	 * Invoked when invitation dialog is canceled
	 * 
	 * 
	 */
	public abstract void onDismiss();
	
	/**
	 * Invoked when invitation request success
	 * 
	 * @param userIDs
	 */
	public abstract void onSuccess(ArrayList<String> userIDs);	
}
