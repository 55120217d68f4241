package wizq.android.social;

/**
 * Listener which fired after calling Get Score Leaderboard
 *
 */
public interface OnGetScoreCompleteListener {
	
	/**
	 * Invoked when Get Score Leaderboard is complete with success.
	 * 
	 * @param score 
	 * 
	 */
	public void onSuccess(LeaderboardScore score);	
	
	
	/**
	 * Invoked when Get Score Leaderboard is complete with an error.
	 *
	 * @param errorCode
	 * @param message
	 */
	public void onError ( int errorCode, String message );
}
