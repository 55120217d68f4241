/*
 * Rank, user ID and score of one leaderboard entry. Fields default to rank 0, score 0 and an empty
 * user ID, and the two-argument constructor leaves the rank at 0.
 */
package wizq.android.social;

/**
 * Instances of this class are returned from getLeaderboardScores request.
 */
public class LeaderboardScore {
	private int m_Rank = 0;
	private double m_Score = 0;
	private String m_UserID = "";
	
	public LeaderboardScore() {
	}

	public LeaderboardScore(int rank, String userID, double score) {
		m_Rank = rank;
		m_UserID = userID;
		m_Score = score;
	}

	public LeaderboardScore(String userID, double score) {
		m_UserID = userID;
		m_Score = score;
	}
	
	public int getRank() {
		return m_Rank;
	}
	
	public double getScore() {
		return m_Score;
	}
	
	public String getUserID() {
		return m_UserID;
	}
}
