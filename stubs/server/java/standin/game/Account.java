// Part of the stand-in for the game server (the real one cannot be had): one user account, kept in
// memory while the server runs; the table part updates gold and the statistics at results.
package standin.game;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Plain record of one account; guarded by the GameServer lock. */
public final class Account {
	public final int id;
	/** Device id of the web login; null for a computer player. */
	public final String deviceId;
	/** Null until INITIALIZE_ACCOUNT. */
	public String name;
	/** 1 male, 2 female. */
	public int gender = 1;
	public int userType = 1;
	public int rating;
	public int gold;
	/** Unix seconds of the last socket login. */
	public int lastLogin;
	/** Day of the last daily allowance (GET_LOGIN_SUMMARY). */
	public LocalDate allowanceDay;
	/** CLAIM_BANKRUPT_PROTECTION counters. */
	int timesBankrupted, timesProtected;
	/** Payment nonces issued by generate_android_payment_nonce and not yet used. */
	final Set<Long> nonces = new HashSet<>();

	// Statistics of GET_USER_GAME_STAT_A (game mode NEWBIE), updated by the table part.
	public int gamesPlayed, roundsPlayed, bankrupted, gamesLeft;
	/** rank[0] = times ranked first … rank[3] = fourth. */
	public final int[] rank = new int[4];
	/** Rounds won, and the fan (points) summed over them. */
	public int wins, winPoints;
	/** Rounds lost as the payer, and the fan summed over them. */
	public int losses, lossPoints;
	/** LISTEN declarations, and rounds won with no claimed (open) group. */
	public int listens, handsOpened;
	/** Score set id → times scored (the casual count of the profile screen). */
	public final Map<Integer, Integer> scoreSets = new TreeMap<>();

	Account(int id, String deviceId) {
		this.id = id;
		this.deviceId = deviceId;
	}

	public boolean isBot() {
		return deviceId == null;
	}

	/** Counts one score set won. */
	public void addScoreSet(int setId) {
		scoreSets.merge(setId, 1, Integer::sum);
	}
}
