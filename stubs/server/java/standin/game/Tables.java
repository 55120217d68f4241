// Part of the stand-in for the game server (the real one cannot be had): the table part — the tables,
// seating (play now, enter, leave), the computer players and the table commands of protocol §3.8–3.13.
package standin.game;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** The tables (see /work/notes/server-api.md); every method runs holding the GameServer lock. */
public final class Tables {
	/** The client's TablePriceSetting: price index → gold per fan, gold per round, minimum gold. */
	static final Map<Integer, int[]> PRICES = Map.of(1, new int[] { 50, 100, 600 }, 4, new int[] { 500, 1000, 8000 }, 6,
			new int[] { 1500, 3000, 24000 }, 9, new int[] { 5000, 10000, 80000 });
	/** Return message the lobby shows as "not enough money" (LobbyActivity). */
	private static final int NO_MONEY = 389;

	final GameServer m_Server;
	/** Pace of the computer players (and of the pauses, which are multiples of it). */
	final int m_BotMs = Integer.getInteger("standin.bot.ms", 200);
	private final Map<Integer, Table> m_Tables = new LinkedHashMap<>();
	private final List<Account> m_IdleBots = new ArrayList<>();
	private final ScheduledExecutorService m_Timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread l_Thread = new Thread(r, "standin-tables");
		l_Thread.setDaemon(true);
		return l_Thread;
	});
	private int m_NextTableId = 1, m_NextRoundId = 1, m_Bots;
	/** Test hook: walls (dealing order, drawn from the front) that the next rounds take instead of a shuffled one. */
	public final java.util.Deque<List<Integer>> m_Walls = new java.util.ArrayDeque<>();

	public Tables(GameServer server) {
		m_Server = server;
	}

	/** Handles a table command; false for a command it does not own. */
	public boolean handle(Session s, int command, In in) {
		Account l_Me = s.account();
		if (command == 0x00C1) { // PLAY_NOW_Q
			in.i16();
			playNow(s, l_Me, in.i32(), in.i32());
			return true;
		}
		if (command == 0x00F1) { // ENTER_TABLE_Q
			Table l_Table = m_Tables.get(in.i32()), l_Mine = tableOf(l_Me);
			int l_Rc = 1, l_Message = 0;
			if (l_Mine != null || l_Table == null || l_Table.m_State != Table.WAITING || l_Table.free() < 0)
				l_Rc = l_Mine != null && l_Mine == l_Table ? 0 : 1;
			else if (l_Me.gold < l_Table.minGold())
				l_Message = NO_MONEY;
			else {
				l_Rc = 0;
				l_Table.sit(l_Me);
			}
			s.send(Out.answer(0x00F2, l_Rc, l_Message));
			return true;
		}
		switch (command) {
		case 0x0121, 0x0371, 0x00E1, 0x00D1, 0x0321, 0x01B1, 0x01C1, 0x01D1, 0x0341, 0x0351:
			break;
		default:
			return false;
		}
		Table l_Table = tableOf(l_Me);
		if (l_Table != null && l_Table.m_Id == in.i32())
			l_Table.handle(s, l_Me, command, in);
		else if (command == 0x0121 || command == 0x0371) {
			// not seated (any more): the leave still succeeds, so the table screen goes back to the lobby
			s.send(Out.answer(command + 1));
			if (command == 0x0121)
				s.send(Out.push(0x0143).i32(l_Me.id));
		}
		else
			s.send(Out.answer(command + 1, 1, 0));
		return true;
	}

	/** PLAY_NOW_Q: a waiting table with these values and a free seat, else a new one; a seated player gets his own. */
	private void playNow(Session s, Account me, int priceIndex, int rounds) {
		Table l_Table = tableOf(me);
		int[] l_Price = PRICES.get(priceIndex);
		if (l_Table == null && (l_Price == null || me.gold < l_Price[2])) {
			s.send(Out.answer(0x00C2, 1, l_Price == null ? 0 : NO_MONEY));
			return;
		}
		rounds = rounds == 4 ? 4 : 1;
		for (Table t : m_Tables.values())
			if (l_Table == null && t.m_State == Table.WAITING && t.free() >= 0 && t.m_PriceIndex == priceIndex && t.m_Rounds == rounds)
				l_Table = t;
		if (l_Table == null) {
			l_Table = new Table(this, m_NextTableId++, priceIndex, rounds, me.id);
			m_Tables.put(l_Table.m_Id, l_Table);
		}
		if (l_Table.seat(me) < 0)
			l_Table.sit(me);
		s.send(Out.answer(0x00C2).i32(l_Table.m_Id));
	}

	/** The table the account sits at; a finished game's table lets him go. */
	private Table tableOf(Account a) {
		for (Table t : new ArrayList<>(m_Tables.values()))
			if (t.seat(a) >= 0) {
				if (t.m_State != Table.GAME_RESULT)
					return t;
				t.unseat(t.seat(a));
			}
		return null;
	}

	public void onDisconnect(Session s) {
		Table l_Table = s.account() == null ? null : tableOf(s.account());
		if (l_Table != null)
			l_Table.disconnected(s.account());
	}

	/** GET_CURRENT_TABLE_A; the client then opens the table screen in its resume mode. */
	public int currentTableId(Account a) {
		Table l_Table = tableOf(a);
		if (l_Table == null)
			return 0;
		l_Table.markResumed(a);
		return l_Table.m_Id;
	}

	/** GET_TABLE_LIST_A's data: waiting tables with a free seat, then (if asked for) the others. */
	public void writeTableList(Out o, int gameMode, int availableCapacity, int unavailableCapacity) {
		List<Table> l_List = new ArrayList<>();
		for (int l_Pass = 0; l_Pass < 2; l_Pass++) {
			int n = 0;
			for (Table t : m_Tables.values())
				if ((t.m_State == Table.WAITING && t.free() >= 0) == (l_Pass == 0) && n++ < (l_Pass == 0 ? availableCapacity : unavailableCapacity))
					l_List.add(t);
		}
		o.i32(l_List.size());
		for (Table t : l_List)
			o.i32(t.m_Id).i16(1).i32(t.m_Initiator).i32(t.m_PriceIndex).i32(t.m_Rounds).i32(Table.LIMIT_S).i16(t.m_State).bool(true);
	}

	public void stop() {
		m_Timer.shutdownNow();
		m_Tables.clear();
	}

	/** Runs r after ms, holding the server lock. */
	void later(long ms, Runnable r) {
		m_Timer.schedule(() -> {
			synchronized (m_Server) {
				try {
					r.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}, ms, TimeUnit.MILLISECONDS);
	}

	int nextRoundId() {
		return m_NextRoundId++;
	}

	/** A computer player not at a table, with enough gold for the table's price. */
	Account bot(int minGold) {
		Account l_Bot = m_IdleBots.isEmpty() ? m_Server.newBot("Bot " + ++m_Bots, 1 + m_Bots % 2, 0) : m_IdleBots.remove(0);
		l_Bot.gold = Math.max(l_Bot.gold, 10 * minGold);
		return l_Bot;
	}

	void release(Account bot) {
		m_IdleBots.add(bot);
	}

	void remove(Table t) {
		m_Tables.remove(t.m_Id);
	}
}
