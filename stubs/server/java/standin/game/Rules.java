// Part of the stand-in for the game server (the real one cannot be had): the hand rules of the table
// part — complete hands, the score sets a winning hand shows, and the computer players' discard.
package standin.game;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tiles are the client's TileID codes: suits 1-9, 21-29, 41-49; winds 60, 80, 100, 120; dragons 140,
 * 160, 180; seasons 200-260 and flowers 280-340. A hand is counted as int[200], one slot per code.
 */
final class Rules {
	/** Open group formations (TileGroupFormationType); a group is {formation, tile} (a chow by its lowest tile). */
	static final int CHOW = 1, PONG = 2, COVERED_KONG = 4, EXPOSED_KONG = 8, KONG_ON_PONG = 16;
	/** The 34 kinds of playing tiles, four of each in the wall, with the eight flowers once each. */
	static final int[] KINDS = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 21, 22, 23, 24, 25, 26, 27, 28, 29, 41, 42, 43, 44, 45, 46, 47, 48,
			49, 60, 80, 100, 120, 140, 160, 180 };

	private Rules() {
	}

	static int[] counts(List<Integer> tiles, int extra) {
		int[] l_Counts = new int[200];
		for (int l_Tile : tiles)
			l_Counts[l_Tile]++;
		if (extra > 0)
			l_Counts[extra]++;
		return l_Counts;
	}

	/** True if t, a and b are three different tiles in a row of one suit. */
	static boolean run(int t, int a, int b) {
		int l_Low = Math.min(t, Math.min(a, b));
		return Math.max(t, Math.max(a, b)) < 60 && l_Low % 20 >= 1 && l_Low % 20 <= 7 && t != a && a != b && t != b
				&& t + a + b == 3 * l_Low + 3;
	}

	/** True if the hand c holds two tiles that make a chow with t. */
	static boolean canChow(int[] c, int t) {
		return run(t, t - 2, t - 1) && c[t - 2] > 0 && c[t - 1] > 0 || run(t, t - 1, t + 1) && c[t - 1] > 0 && c[t + 1] > 0
				|| run(t, t + 1, t + 2) && c[t + 1] > 0 && c[t + 2] > 0;
	}

	/** True if c splits wholly into pongs (if allowed) and chows (if allowed). */
	private static boolean sets(int[] c, boolean pong, boolean chow) {
		int t = 1;
		while (t < 200 && c[t] == 0)
			t++;
		if (t == 200)
			return true;
		boolean l_Ok = false;
		if (pong && c[t] >= 3) {
			c[t] -= 3;
			l_Ok = sets(c, pong, chow);
			c[t] += 3;
		}
		if (!l_Ok && chow && run(t, t + 1, t + 2) && c[t + 1] > 0 && c[t + 2] > 0) {
			c[t]--;
			c[t + 1]--;
			c[t + 2]--;
			l_Ok = sets(c, pong, chow);
			c[t]++;
			c[t + 1]++;
			c[t + 2]++;
		}
		return l_Ok;
	}

	/** True if c is one pair plus sets of the allowed kinds. */
	private static boolean complete(int[] c, boolean pong, boolean chow) {
		for (int t = 1; t < 200; t++)
			if (c[t] >= 2) {
				c[t] -= 2;
				boolean l_Ok = sets(c, pong, chow);
				c[t] += 2;
				if (l_Ok)
					return true;
			}
		return false;
	}

	/** Seven pairs and one pong, nothing else (the client's "eight pairs"). */
	private static boolean eightPairs(int[] c) {
		int l_Pairs = 0, l_Pongs = 0;
		for (int n : c)
			if (n == 2)
				l_Pairs++;
			else if (n == 3)
				l_Pongs++;
			else if (n != 0)
				return false;
		return l_Pairs == 7 && l_Pongs == 1;
	}

	/** True if the closed tiles c (the winning tile included) complete the hand beside `groups` open groups. */
	static boolean wins(int[] c, int groups) {
		int n = 0;
		for (int k : c)
			n += k;
		return n == 17 - 3 * groups && (complete(c, true, true) || groups == 0 && eightPairs(c));
	}

	/**
	 * The score sets (SetID → fan) of a winning hand, dealer aside. c = closed tiles with the winning
	 * tile; seatWind/roundWind are wind tile codes.
	 */
	static Map<Integer, Integer> score(int[] c, List<int[]> groups, List<Integer> flowers, int seatWind, int roundWind,
			boolean self, boolean listened, boolean lastTile, boolean kongDraw, boolean robbed) {
		Map<Integer, Integer> s = new TreeMap<>();
		boolean l_Concealed = true, l_Pongs = true, l_Chows = true;
		int[] l_All = c.clone(), l_Pong = new int[200];
		for (int[] g : groups) {
			l_Concealed &= g[0] == COVERED_KONG;
			if (g[0] == CHOW) {
				l_Pongs = false;
				l_All[g[1]]++;
				l_All[g[1] + 1]++;
				l_All[g[1] + 2]++;
			}
			else {
				l_Chows = false;
				l_All[g[1]] += 3;
				l_Pong[g[1]] = 1;
			}
		}
		// an honour held three times closed is a pong, twice the pair
		for (int t = 60; t <= 180; t += 20)
			if (c[t] >= 3)
				l_Pong[t] = 1;
		boolean l_Eight = !complete(c, true, true);
		if (self)
			s.put(l_Concealed ? 6 : 7, l_Concealed ? 3 : 1);
		else if (l_Concealed)
			s.put(5, 1);
		if (listened)
			s.put(1, 1);
		if (l_Eight)
			s.put(36, 8);
		if (l_Pongs && !l_Eight && complete(c, true, false))
			s.put(2, 4);
		int l_Suits = 0;
		boolean l_Honours = false;
		for (int t = 1; t < 200; t++)
			if (l_All[t] > 0)
				if (t < 60)
					l_Suits |= 1 << t / 20;
				else
					l_Honours = true;
		if (l_Suits == 0)
			s.put(25, 16);
		else if (Integer.bitCount(l_Suits) == 1)
			s.put(l_Honours ? 3 : 4, l_Honours ? 4 : 8);
		int l_Dragons = l_Pong[140] + l_Pong[160] + l_Pong[180], l_Winds = l_Pong[60] + l_Pong[80] + l_Pong[100] + l_Pong[120];
		if (l_Dragons == 3)
			s.put(10, 8);
		else if (l_Dragons == 2 && (c[140] == 2 || c[160] == 2 || c[180] == 2))
			s.put(11, 4);
		else if (l_Dragons > 0)
			s.put(18, l_Dragons);
		if (l_Winds == 4)
			s.put(12, 16);
		else if (l_Winds == 3 && (c[60] == 2 || c[80] == 2 || c[100] == 2 || c[120] == 2))
			s.put(13, 8);
		else if (l_Pong[seatWind] + l_Pong[roundWind] > 0)
			s.put(17, l_Pong[seatWind] + l_Pong[roundWind]);
		// the seat's own season and flower: east 200/280, south 220/300, west 240/320, north 260/340
		int l_Good = 0, l_Seasons = 0, l_Flowers = 0;
		for (int f : flowers) {
			if (f == seatWind + 140 || f == seatWind + 220)
				l_Good++;
			if (f < 280)
				l_Seasons++;
			else
				l_Flowers++;
		}
		if (l_Good > 0)
			s.put(21, l_Good);
		if (l_Seasons == 4 || l_Flowers == 4)
			s.put(23, l_Seasons == 4 && l_Flowers == 4 ? 4 : 2);
		if (l_Chows && !l_Eight && !l_Honours && flowers.isEmpty() && !self && complete(c, false, true))
			s.put(34, 2);
		if (lastTile)
			s.put(self ? 8 : 63, 1);
		if (kongDraw)
			s.put(19, 1);
		if (robbed)
			s.put(20, 1);
		return s;
	}

	/** The computer players' discard: the tile with the fewest neighbours in the hand, honours first. */
	static int discard(List<Integer> hand) {
		int[] c = counts(hand, 0);
		int l_Best = hand.get(0), l_Low = Integer.MAX_VALUE;
		for (int t : hand) {
			int l_Value = 6 * (c[t] - 1) + (t < 60 ? 1 + 3 * (near(c, t - 1) + near(c, t + 1)) + near(c, t - 2) + near(c, t + 2) : 0);
			if (l_Value < l_Low) {
				l_Low = l_Value;
				l_Best = t;
			}
		}
		return l_Best;
	}

	private static int near(int[] c, int t) {
		return t > 0 && c[t] > 0 ? 1 : 0;
	}
}
