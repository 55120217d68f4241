package wizq.android.social;

import java.util.ArrayList;

/**
 * Listener which fired after getting top scores leaderboard
 *
 */
public interface OnGetTopScoresListCompleteListener {

	/**
	 * Invoked when get top scores is success.
	 * 
	 * @param scores
	 * 
	 */
	public void onSuccess(ArrayList<LeaderboardScore> scores);
	
	/**
	 * Invoked when get top scores is an error.
	 *
	 * @param errorCode
	 * @param message
	 */
	public void onError ( int errorCode, String message );
}
