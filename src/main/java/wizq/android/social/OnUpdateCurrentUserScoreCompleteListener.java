package wizq.android.social;

/**
 * Listener which fired after calling update current user's score in the leaderboard
 *
 */
public interface OnUpdateCurrentUserScoreCompleteListener {
	/**
	 * Invoked when creating or updating leaderboard is complete with success.
	 * 
	 * @param score 
	 * 
	 */
	public void onSuccess(LeaderboardScore score);	
	
	
	/**
	 * Invoked when creating or updating leaderboard is complete with an error.
	 *
	 * @param errorCode
	 * @param message
	 */
	public void onError ( int errorCode, String message );
}
