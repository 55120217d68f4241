// Part of the stand-in for the game server (the real one cannot be had): one table of the table part —
// its seats, the game of its dealer rounds, each round's wall, turns, claims and results, and the
// history a returning player is sent (protocol §3.8–3.13).
package standin.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/** A table; every method runs holding the GameServer lock. Seats are positions 0-3 in turn order. */
final class Table {
	/** TableState values. */
	static final int WAITING = 1, PLAYING = 4, ROUND_RESULT = 5, GAME_RESULT = 6;
	/** Phases of a round: the deal is animating, a player is to act, a discard may be claimed, the result shows. */
	private static final int DEAL = 0, TURN = 1, CLAIM = 2, END = 3;
	/** MahjongAction values; a draw is stored as MY_NEW_TILE and sent as NEW_TILE to the others. */
	private static final int PONG = 1, CHOW = 2, KONG = 4, LISTEN = 8, WIN = 16, DISCARD = 32, GIVE_UP = 64, NEW_TILE = 128,
			MY_NEW_TILE = 256;
	/** Seconds a player has to act (the table's actionTimeLimit). */
	static final int LIMIT_S = 8;
	/** Tiles left undrawn at the wall's end. */
	private static final int DEAD_WALL = 16;
	private static final Random s_Random = new Random();

	final int m_Id, m_PriceIndex, m_Rounds, m_Initiator;
	private final int m_PerFan, m_PerRound, m_MinGold;
	private final Tables m_Tables;
	int m_State = WAITING;
	private final Account[] m_Seats = new Account[4];
	private final boolean[] m_Prepared = new boolean[4];
	/**
	 * The seat's client follows the round (it got the deal, or caught up through the tile history);
	 * only then is it sent tile actions and waited for. Until then the server plays the seat.
	 */
	private final boolean[] m_Live = new boolean[4];
	private final int[] m_StartGold = new int[4], m_GameDelta = new int[4];
	private int m_Dealer, m_DealerCount, m_RoundNumber, m_RoundId, m_Timer;

	// the round
	private final List<Integer> m_Wall = new ArrayList<>();
	private final Hand[] m_Hands = new Hand[4];
	private final List<Ev> m_Events = new ArrayList<>();
	private final int[] m_Dice = new int[3];
	private int m_Phase, m_Move, m_Turn, m_Drawn, m_KongDraw, m_ClaimTile, m_ClaimFrom;
	/** The player to act has just drawn (he may win or kong, not only discard); the claim window is a robbed kong's. */
	private boolean m_AfterDraw, m_Robbing;
	/** Humans the deal or the claim window waits for; their claims ({action, tiles…}) by position. */
	private final Set<Integer> m_Waiting = new HashSet<>();
	private final int[][] m_Claims = new int[4][];

	/** One player's tiles in a round. */
	private static final class Hand {
		final List<Integer> closed = new ArrayList<>(), flowers = new ArrayList<>();
		final List<int[]> groups = new ArrayList<>();
		List<Integer> dealt, dealtFlowers;
		boolean listening, opened;
		/** The tile of his last action if it was a plain discard (the client offers no claim on it). */
		int lastDiscard, discards;

		int[] counts(int extra) {
			return Rules.counts(closed, extra);
		}

		int count(int t) {
			return Collections.frequency(closed, t);
		}

		void remove(int t, int n) {
			for (int i = 0; i < n; i++)
				closed.remove((Integer) t);
		}
	}

	/** One tile action of the round, kept for GET_TILE_ACTION_HISTORY. */
	private record Ev(int move, int left, int pos, int action, int[] data) {
	}

	Table(Tables tables, int id, int priceIndex, int rounds, int initiator) {
		m_Tables = tables;
		m_Id = id;
		m_PriceIndex = priceIndex;
		m_Rounds = rounds;
		m_Initiator = initiator;
		int[] l_Price = Tables.PRICES.get(priceIndex);
		m_PerFan = l_Price[0];
		m_PerRound = l_Price[1];
		m_MinGold = l_Price[2];
	}

	int minGold() {
		return m_MinGold;
	}

	int seat(Account a) {
		return Arrays.asList(m_Seats).indexOf(a);
	}

	int free() {
		return seat(null);
	}

	private int seated() {
		return 4 - Collections.frequency(Arrays.asList(m_Seats), null);
	}

	/** A newcomer takes the first free seat; the others are told. */
	void sit(Account a) {
		int p = free();
		m_Seats[p] = a;
		m_Prepared[p] = a.isBot();
		m_Live[p] = false;
		toHumans(Out.push(0x0103).i32(a.id).bool(m_Prepared[p]), a);
	}

	/**
	 * GET_CURRENT_TABLE: the client reopens the table screen in its resume mode and catches up. The
	 * round it replays skips the deal animation (F10: no GET_GAME_DATA_COMPLETED for it); the rounds
	 * dealt after it wait for him as for any other player.
	 */
	void markResumed(Account a) {
		int p = seat(a);
		m_Live[p] = false;
		if (m_State == PLAYING && m_Waiting.remove(p))
			plan();
	}

	private boolean auto(int p) {
		return m_Seats[p].isBot() || !m_Live[p];
	}

	private boolean hasHumans() {
		for (Account a : m_Seats)
			if (a != null && !a.isBot())
				return true;
		return false;
	}

	private void toHumans(Out o, Account except) {
		for (Account a : m_Seats)
			if (a != null && a != except && !a.isBot())
				m_Tables.m_Server.send(a, o);
	}

	private int seatId(int p) {
		return 60 + 20 * ((p - m_Dealer + 4) % 4);
	}

	private int left() {
		return m_Wall.size() - DEAD_WALL;
	}

	// ---------------------------------------------------------------- requests

	void handle(Session s, Account me, int command, In in) {
		int p = seat(me);
		switch (command) {
		case 0x0121, 0x0371 -> leave(s, p, command == 0x0371);
		case 0x00E1 -> { // GET_TABLE_USERS_Q: the requester first, the others in turn order
			Out o = Out.answer(0x00E2).i32(seated());
			for (int k = 0; k < 4; k++)
				if (m_Seats[(p + k) % 4] != null)
					o.i32(m_Seats[(p + k) % 4].id).bool(m_Prepared[(p + k) % 4]);
			s.send(o);
		}
		case 0x00D1 -> s.send(Out.answer(0x00D2).i32(m_Id).i16(1).i32(m_Initiator).i32(m_PriceIndex).i32(m_Rounds).i32(LIMIT_S)
				.i32(seated()).i16(m_State == PLAYING && m_Phase == END ? ROUND_RESULT : m_State)
				.bool(true));
		case 0x0321 -> { // START_GAME_WITH_FAKE_PLAYERS_Q
			s.send(Out.answer(0x0322));
			while (m_State == WAITING && free() >= 0)
				sit(m_Tables.bot(m_MinGold));
			start();
		}
		case 0x01B1 -> { // SET_PREPARED_Q
			s.send(Out.answer(0x01B2));
			m_Prepared[p] = true;
			start();
		}
		case 0x01C1 -> { // GET_GAME_DATA_COMPLETED_Q
			s.send(Out.answer(0x01C2));
			if (m_State == PLAYING && m_Phase == DEAL && m_Waiting.remove(p))
				plan();
		}
		case 0x01D1 -> { // SUBMIT_TILE_ACTION_Q
			int l_Round = in.i32(), l_Move = in.i16(), l_Action = in.i16();
			int[] l_Tiles = new int[in.i32()];
			for (int i = 0; i < l_Tiles.length; i++)
				l_Tiles[i] = in.i16();
			boolean l_Ok = m_State == PLAYING && l_Round == m_RoundId && l_Move == m_Move + 1 && act(p, l_Action, l_Tiles);
			s.send(Out.answer(0x01D2, l_Ok ? 0 : 1, 0));
		}
		case 0x0341 -> { // GET_ROUND_HISTORY_Q
			if (m_State != PLAYING || m_Phase == END)
				s.send(Out.answer(0x0342, 1, 0));
			else
				s.send(roundInfo(Out.answer(0x0342), p));
		}
		case 0x0351 -> { // GET_TILE_ACTION_HISTORY_Q; a turn of his already running stays the server's
			m_Live[p] = m_State == PLAYING;
			Out o = Out.answer(0x0352).i32(m_Id).i32(m_RoundId).i16(m_Move).i16(m_Move).i16(m_Events.size());
			for (Ev e : m_Events)
				write(o, e, p);
			s.send(o);
		}
		}
	}

	/**
	 * LEAVE_TABLE (no penalty) or PENALTY_LEAVE_TABLE (the price's minimum gold). A game going on
	 * goes on with a computer player in the seat.
	 */
	private void leave(Session s, int p, boolean penalty) {
		Account a = m_Seats[p];
		s.send(Out.answer(penalty ? 0x0372 : 0x0122));
		if (!penalty)
			s.send(Out.push(0x0143).i32(a.id));
		if (m_State != PLAYING) {
			unseat(p);
			return;
		}
		if (penalty)
			a.gold -= Math.min(a.gold, m_MinGold);
		a.gamesLeft++;
		Account l_Bot = m_Tables.bot(m_MinGold);
		m_Seats[p] = l_Bot;
		m_StartGold[p] = l_Bot.gold;
		m_GameDelta[p] = 0;
		toHumans(Out.push(0x0143).i32(a.id), null);
		toHumans(Out.push(0x0103).i32(l_Bot.id).bool(true), null);
		if (!hasHumans())
			close();
		else {
			m_Waiting.remove(p);
			plan();
		}
	}

	/** Frees a seat outside a game; a table without humans closes. */
	void unseat(int p) {
		Account a = m_Seats[p];
		m_Seats[p] = null;
		toHumans(Out.push(0x0143).i32(a.id), null);
		if (a.isBot())
			m_Tables.release(a);
		if (!hasHumans())
			close();
	}

	/** Socket gone: outside a game he leaves; in a game his seat plays on by itself until he returns. */
	void disconnected(Account a) {
		int p = seat(a);
		if (m_Tables.m_Server.session(a) != null)
			return; // an older socket of a player who is back
		if (m_State != PLAYING)
			unseat(p);
		else {
			m_Live[p] = false;
			m_Waiting.remove(p);
			plan();
		}
	}

	private void close() {
		m_Timer++;
		m_State = GAME_RESULT;
		for (int p = 0; p < 4; p++)
			if (m_Seats[p] != null && m_Seats[p].isBot())
				m_Tables.release(m_Seats[p]);
		m_Tables.remove(this);
	}

	// ---------------------------------------------------------------- game and rounds

	/** Starts the game once four are seated and every human is prepared. */
	private void start() {
		for (int p = 0; p < 4; p++)
			if (m_State != WAITING || m_Seats[p] == null || !m_Prepared[p])
				return;
		m_State = PLAYING;
		m_Dealer = 0;
		m_DealerCount = m_RoundNumber = 1;
		for (int p = 0; p < 4; p++) {
			m_StartGold[p] = m_Seats[p].gold;
			m_GameDelta[p] = 0;
		}
		startRound(0x01E3);
	}

	/** Shuffles the wall, deals 16 each (flowers replaced from the wall's end) and sends START_GAME_P/START_ROUND_P. */
	private void startRound(int push) {
		m_RoundId = m_Tables.nextRoundId();
		m_Move = 0;
		m_Events.clear();
		m_Wall.clear();
		for (int t : Rules.KINDS)
			m_Wall.addAll(List.of(t, t, t, t));
		for (int t = 200; t <= 340; t += 20)
			m_Wall.add(t);
		Collections.shuffle(m_Wall, s_Random);
		if (!m_Tables.m_Walls.isEmpty()) {
			m_Wall.clear();
			m_Wall.addAll(m_Tables.m_Walls.poll());
		}
		for (int i = 0; i < 3; i++)
			m_Dice[i] = 1 + s_Random.nextInt(6);
		for (int p = 0; p < 4; p++)
			m_Hands[p] = new Hand();
		for (int k = 0; k < 64; k++)
			m_Hands[(m_Dealer + k) % 4].closed.add(m_Wall.remove(0));
		for (int k = 0; k < 4; k++) {
			Hand h = m_Hands[(m_Dealer + k) % 4];
			for (int i = 0; i < h.closed.size();)
				if (h.closed.get(i) >= 200) {
					h.flowers.add(h.closed.remove(i));
					h.closed.add(m_Wall.remove(m_Wall.size() - 1));
				}
				else
					i++;
			h.dealt = new ArrayList<>(h.closed);
			h.dealtFlowers = new ArrayList<>(h.flowers);
		}
		m_Phase = DEAL;
		m_Waiting.clear();
		for (int p = 0; p < 4; p++) {
			m_Live[p] = !m_Seats[p].isBot() && m_Tables.m_Server.session(m_Seats[p]) != null;
			if (m_Live[p]) {
				m_Waiting.add(p);
				m_Tables.m_Server.send(m_Seats[p], roundInfo(Out.push(push), p));
			}
		}
		plan();
	}

	/** RoundInfo (protocol §3.0.1) for the player at p, with his tiles as dealt. */
	private Out roundInfo(Out o, int p) {
		o.i32(m_Id).i32(m_RoundId).i32(m_DealerCount).i32(m_RoundNumber).i16(roundWind()).i16(m_Dice[0]).i16(m_Dice[1]).i16(m_Dice[2]);
		for (int q = 0; q < 4; q++) {
			o.i32(m_Seats[q].id).i16(seatId(q)).i32(m_Seats[q].gold).i32(m_GameDelta[q]).i32(m_Hands[q].dealtFlowers.size());
			m_Hands[q].dealtFlowers.forEach(o::i16);
		}
		o.i32(m_Hands[p].dealt.size());
		m_Hands[p].dealt.forEach(o::i16);
		return o;
	}

	/** The prevailing wind: east for the first four dealers, then south, west, north. */
	private int roundWind() {
		return 60 + 20 * ((m_DealerCount - 1) / 4 % 4);
	}

	/** Arms the one timer of the current phase (a newer plan cancels it): bots act, humans time out. */
	private void plan() {
		int l_Timer = ++m_Timer, l_Bot = m_Tables.m_BotMs;
		long l_Ms = switch (m_Phase) {
		case DEAL -> m_Waiting.isEmpty() ? l_Bot : 15000;
		case TURN -> auto(m_Turn) ? l_Bot : LIMIT_S * 1000;
		case CLAIM -> m_Waiting.isEmpty() ? l_Bot : LIMIT_S * 1000;
		default -> 25L * l_Bot;
		};
		m_Tables.later(l_Ms, () -> {
			if (l_Timer != m_Timer)
				return;
			switch (m_Phase) {
			case DEAL -> draw(m_Dealer, 0);
			case TURN -> timeUp();
			case CLAIM -> resolve();
			default -> nextRound();
			}
		});
	}

	/** The player to act did not: a computer player wins on his draw or discards; a human discards his drawn tile. */
	private void timeUp() {
		Hand h = m_Hands[m_Turn];
		if (auto(m_Turn) && m_AfterDraw && Rules.wins(h.counts(0), h.groups.size()))
			win(m_Turn, m_Drawn, -1);
		else
			discard(m_Turn, m_AfterDraw && (h.listening || !auto(m_Turn)) ? m_Drawn : Rules.discard(h.closed), false);
	}

	/** Sends one tile action to every human and keeps it; a self-drawn WIN keeps the draw's move numbers. */
	private void push(boolean nextMove, int pos, int action, int... data) {
		if (nextMove)
			m_Move++;
		Ev e = new Ev(m_Move, left(), pos, action, data);
		m_Events.add(e);
		for (int p = 0; p < 4; p++)
			if (!auto(p))
				m_Tables.m_Server.send(m_Seats[p], write(Out.push(0x01D3), e, p));
	}

	/** TileAction (protocol §3.0.1) as the player at `to` sees it. */
	private Out write(Out o, Ev e, int to) {
		int a = e.action == MY_NEW_TILE && to != e.pos ? NEW_TILE : e.action;
		int[] d = e.data;
		o.i32(m_Id).i32(m_RoundId).i16(e.move).i16(e.move + 1).i32(e.left).i16(seatId(e.pos)).i16(a);
		if (a == PONG || a == CHOW || a == KONG) {
			o.i16(seatId(d[0]));
			for (int i = 1; i < d.length; i++)
				o.i16(d[i]);
		}
		else if (a == LISTEN || a == DISCARD)
			o.i16(d[0]).i32(d[1]);
		else if (a == NEW_TILE || a == MY_NEW_TILE) {
			if (a == MY_NEW_TILE)
				o.i16(d[0]);
			o.i16(d.length - 2);
			for (int i = 2; i < d.length; i++)
				o.i16(d[i]);
			if (a == MY_NEW_TILE)
				o.i16(d[1]);
		}
		return o;
	}

	/** The player at p draws (a kong's replacement from the wall's end), flowers replaced; an empty wall draws the round. */
	private void draw(int p, int kong) {
		Hand h = m_Hands[p];
		List<Integer> l_Flowers = new ArrayList<>();
		boolean l_End = kong != 0;
		int t;
		while (true) {
			if (left() <= 0) {
				result(-1, 0, -1);
				return;
			}
			t = m_Wall.remove(l_End ? m_Wall.size() - 1 : 0);
			l_End = true;
			if (t < 200)
				break;
			l_Flowers.add(t);
			h.flowers.add(t);
		}
		h.closed.add(t);
		h.lastDiscard = 0;
		m_Turn = p;
		m_Drawn = t;
		m_KongDraw = kong;
		m_AfterDraw = true;
		m_Phase = TURN;
		int[] d = new int[2 + l_Flowers.size()];
		d[0] = t;
		d[1] = kong;
		for (int i = 0; i < l_Flowers.size(); i++)
			d[2 + i] = l_Flowers.get(i);
		push(true, p, MY_NEW_TILE, d);
		plan();
	}

	private void discard(int p, int t, boolean listen) {
		Hand h = m_Hands[p];
		h.closed.remove((Integer) t);
		if (listen) {
			h.listening = true;
			m_Seats[p].listens++;
		}
		h.lastDiscard = listen ? 0 : t;
		push(true, p, listen ? LISTEN : DISCARD, t, h.discards++);
		claims(p, t, false);
	}

	/**
	 * Opens the claim window on t (a discard, or a kong on pong that may be robbed): it waits for
	 * the humans whose screen offers them an action (TableManager.processAvailableAction).
	 */
	private void claims(int from, int t, boolean robbing) {
		m_Phase = CLAIM;
		m_ClaimFrom = from;
		m_ClaimTile = t;
		m_Robbing = robbing;
		m_Waiting.clear();
		Arrays.fill(m_Claims, null);
		for (int q = 0; q < 4; q++) {
			Hand h = m_Hands[q];
			if (q != from && !auto(q) && (Rules.wins(h.counts(t), h.groups.size()) || !robbing && !h.listening && left() > 0
					&& t != h.lastDiscard && (h.count(t) >= 2 || q == (from + 1) % 4 && Rules.canChow(h.counts(0), t))))
				m_Waiting.add(q);
		}
		plan();
	}

	/** A player's SUBMIT_TILE_ACTION with the current move number; false if it is not allowed now. */
	private boolean act(int p, int action, int[] tiles) {
		Hand h = m_Hands[p];
		int t = tiles.length > 0 ? tiles[0] : 0;
		if (m_Phase == TURN && p == m_Turn) {
			switch (action) {
			case DISCARD, LISTEN:
				if (!h.closed.contains(t) || action == LISTEN && h.listening)
					return false;
				discard(p, t, action == LISTEN);
				return true;
			case WIN:
				if (!m_AfterDraw || !Rules.wins(h.counts(0), h.groups.size()))
					return false;
				win(p, m_Drawn, -1);
				return true;
			case KONG:
				return m_AfterDraw && selfKong(p, t);
			default:
				return action == GIVE_UP;
			}
		}
		if (m_Phase != CLAIM || !m_Waiting.remove(p))
			return false;
		boolean l_Ok = t == m_ClaimTile && switch (action) {
		case WIN -> Rules.wins(h.counts(t), h.groups.size());
		case PONG -> !m_Robbing && h.count(t) >= 2;
		case KONG -> !m_Robbing && h.count(t) >= 3;
		case CHOW -> !m_Robbing && tiles.length == 3 && p == (m_ClaimFrom + 1) % 4 && Rules.run(t, tiles[1], tiles[2])
				&& h.closed.contains(tiles[1]) && h.closed.contains(tiles[2]);
		default -> false;
		};
		if (l_Ok)
			m_Claims[p] = new int[] { action, t, tiles.length > 2 ? tiles[1] : t, tiles.length > 2 ? tiles[2] : t };
		if (m_Waiting.isEmpty())
			plan();
		return l_Ok || action == GIVE_UP;
	}

	/** A kong on the player's own turn: onto his open pong (others may rob it first) or four concealed. */
	private boolean selfKong(int p, int t) {
		Hand h = m_Hands[p];
		for (int[] g : h.groups)
			if (g[0] == Rules.PONG && g[1] == t && h.closed.contains(t)) {
				h.remove(t, 1);
				g[0] = Rules.KONG_ON_PONG;
				push(true, p, KONG, p, Rules.KONG_ON_PONG, t, t, t, t);
				claims(p, t, true);
				return true;
			}
		if (h.count(t) != 4)
			return false;
		h.remove(t, 4);
		h.groups.add(new int[] { Rules.COVERED_KONG, t });
		push(true, p, KONG, p, Rules.COVERED_KONG, t, t, t, t);
		draw(p, Rules.COVERED_KONG);
		return true;
	}

	/** Ends the claim window: win over pong/kong over chow, nearest to the discarder first; else the next draw. */
	private void resolve() {
		int l_Best = -1, l_Rank = 0;
		for (int k = 1; k < 4; k++) {
			int q = (m_ClaimFrom + k) % 4;
			int l_R = m_Claims[q] == null ? 0 : m_Claims[q][0] == WIN ? 3 : m_Claims[q][0] == CHOW ? 1 : 2;
			if (l_R > l_Rank) {
				l_Rank = l_R;
				l_Best = q;
			}
		}
		int t = m_ClaimTile, f = m_ClaimFrom;
		if (l_Best < 0) {
			if (m_Robbing)
				draw(f, Rules.KONG_ON_PONG);
			else
				draw((f + 1) % 4, 0);
			return;
		}
		int[] c = m_Claims[l_Best];
		Hand h = m_Hands[l_Best];
		if (c[0] == WIN) {
			win(l_Best, t, f);
			return;
		}
		h.opened = true;
		h.lastDiscard = 0;
		if (c[0] == KONG) {
			h.remove(t, 3);
			h.groups.add(new int[] { Rules.EXPOSED_KONG, t });
			push(true, l_Best, KONG, f, Rules.EXPOSED_KONG, t, t, t, t);
			draw(l_Best, Rules.EXPOSED_KONG);
			return;
		}
		if (c[0] == PONG) {
			h.remove(t, 2);
			h.groups.add(new int[] { Rules.PONG, t });
		}
		else {
			h.remove(c[2], 1);
			h.remove(c[3], 1);
			h.groups.add(new int[] { Rules.CHOW, Math.min(t, Math.min(c[2], c[3])) });
		}
		push(true, l_Best, c[0], f, t, c[2], c[3]);
		m_Turn = l_Best;
		m_AfterDraw = false;
		m_Phase = TURN;
		plan();
	}

	/** The player at w wins with t, self-drawn (from < 0) or from the player at `from`. */
	private void win(int w, int t, int from) {
		Hand h = m_Hands[w];
		boolean l_Self = from < 0;
		if (!l_Self)
			h.closed.add(t);
		push(!l_Self, w, WIN);
		result(w, t, from);
	}

	/**
	 * ROUND_RESULT_P, the gold moved and the statistics. A loser pays the price per round plus the
	 * price per fan; the dealer's set (one fan) counts for all payers when he wins, else for him alone
	 * when he pays. w < 0: the wall ran out.
	 */
	private void result(int w, int t, int from) {
		Map<Integer, Integer> l_Sets = new TreeMap<>(), l_DealerSets = new TreeMap<>();
		int[] l_Delta = new int[4];
		int l_Fan = 0, l_Normal = 0, l_DealerLoss = 0;
		if (w >= 0) {
			Hand h = m_Hands[w];
			int l_Seat = seatId(w);
			l_Sets = Rules.score(h.counts(0), h.groups, h.flowers, l_Seat, roundWind(), from < 0, h.listening, left() <= 0,
					from < 0 && m_KongDraw != 0, from >= 0 && m_Robbing);
			if (w == m_Dealer)
				l_Sets.put(24, 1);
			for (int l_F : l_Sets.values())
				l_Fan += l_F;
			l_Normal = m_PerRound + l_Fan * m_PerFan;
			boolean l_DealerPays = w != m_Dealer && (from < 0 || from == m_Dealer);
			if (l_DealerPays) {
				l_DealerSets.put(24, 1);
				l_DealerLoss = l_Normal + m_PerFan;
			}
			for (int q = 0; q < 4; q++)
				if (q != w && (from < 0 || q == from)) {
					Account a = m_Seats[q];
					int l_Pay = Math.min(a.gold, q == m_Dealer && l_DealerPays ? l_DealerLoss : l_Normal);
					l_Delta[q] -= l_Pay;
					l_Delta[w] += l_Pay;
					a.losses++;
					a.lossPoints += l_Fan + (q == m_Dealer && l_DealerPays ? 1 : 0);
					if (l_Pay > 0 && a.gold == l_Pay)
						a.bankrupted++;
				}
			m_Seats[w].wins++;
			m_Seats[w].winPoints += l_Fan;
			l_Sets.keySet().forEach(m_Seats[w]::addScoreSet);
		}
		Out o = Out.push(0x0223).i32(m_Id).i32(m_RoundId).i16(w < 0 ? 1 : from < 0 ? 3 : 2).i16(t).i32(l_Sets.size());
		l_Sets.forEach((k, v) -> o.i16(k).i32(v));
		o.i32(l_Normal).i32(l_DealerSets.size());
		l_DealerSets.forEach((k, v) -> o.i16(k).i32(v));
		o.i32(l_DealerLoss);
		for (int q = 0; q < 4; q++) {
			Account a = m_Seats[q];
			Hand h = m_Hands[q];
			a.gold += l_Delta[q];
			m_GameDelta[q] += l_Delta[q];
			a.roundsPlayed++;
			a.handsOpened += h.opened ? 1 : 0;
			List<Integer> l_Closed = new ArrayList<>(h.closed);
			if (q == w)
				l_Closed.remove((Integer) t);
			Collections.sort(l_Closed);
			o.i32(a.id).bool(l_Delta[q] > 0).bool(l_Delta[q] < 0).i32(l_Closed.size());
			l_Closed.forEach(o::i16);
			o.i32(h.flowers.size());
			h.flowers.forEach(o::i16);
			o.i32(l_Delta[q]);
		}
		toHumans(o, null);
		m_Phase = END;
		plan();
	}

	/** After the result's pause: the next dealer's round, or the game result after the table's dealer rounds. */
	private void nextRound() {
		if (++m_DealerCount <= 4 * m_Rounds) {
			m_Dealer = (m_Dealer + 1) % 4;
			m_RoundNumber++;
			startRound(0x01F3);
			return;
		}
		m_State = GAME_RESULT;
		m_Timer++;
		Integer[] l_Order = { 0, 1, 2, 3 };
		Arrays.sort(l_Order, (x, y) -> m_GameDelta[y] - m_GameDelta[x]);
		Out o = Out.push(0x0233).i32(m_Id);
		for (int r = 0; r < 4; r++) {
			int q = l_Order[r];
			Account a = m_Seats[q];
			a.gamesPlayed++;
			a.rank[r]++;
			o.i32(a.id).bool(false).i16(r + 1).i32(r + 1).i32(m_StartGold[q]).i32(m_GameDelta[q]).i32(0).i32(0).i32(0);
		}
		toHumans(o, null);
		for (int p = 0; p < 4; p++)
			if (m_State == GAME_RESULT && !m_Seats[p].isBot() && m_Tables.m_Server.session(m_Seats[p]) == null)
				unseat(p);
	}
}
