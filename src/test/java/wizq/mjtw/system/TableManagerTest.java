/*
 * Drives the TableManager with server pushes dispatched through the EventHub and checks which
 * actions it offers and what it submits. A Recorder subclass of ConnectionManager keeps each
 * submitted action as a string, and a MAHJONG_ACTION_REQUEST listener stores the latest offered
 * action mask in m_Offered. setUp resets the process, installs the Recorder, registers the
 * listener and idles the main looper, and only then seats user 2 and enters the table. Each round
 * starts with startRound(); play() and claim() then build SUBMIT_TILE_ACTION_P packages that carry
 * a running move number and tile count. The last test checks the SoundManager against a shadowed
 * SoundPool.
 */
package wizq.mjtw.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wizq.mjtw.system.EvaluatorTest.name;
import static wizq.mjtw.system.EvaluatorTest.t;
import static wizq.mjtw.system.EvaluatorTest.tiles;

import android.media.SoundPool;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import wizq.mjtw.Host;
import wizq.mjtw.com.ConnectionManager;
import wizq.mjtw.com.gameConnection.Enums.CommandBytes;
import wizq.mjtw.com.gameConnection.dataPackage.GameProtocolDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.RoundResultPushDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.StartRoundDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.SubmitTileActionPushDataPackage;
import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.RoundResult;
import wizq.mjtw.datamodel.Enums.SeatID;
import wizq.mjtw.datamodel.Enums.TileGroupFormationType;
import wizq.mjtw.datamodel.Enums.TileID;
import wizq.mjtw.event.PushProtocolEvent;
import wizq.mjtw.event.ResponseProtocolEvent;
import wizq.mjtw.event.TableManagerEvent;
import wizq.utils.event.Event;
import wizq.utils.event.EventHub;
import wizq.utils.event.IEventListener;

/**
 * The table driven by server pushes, as spec/logic.md §5.2-5.3 lays out: I am user 2 in the SOUTH
 * seat, so EAST (LAST_FAMILY) plays before me, then WEST (NEXT_FAMILY) and NORTH (OPPOSITE).
 */
@RunWith(RobolectricTestRunner.class)
public class TableManagerTest {

	private static final int TABLE = 7;
	/**
	 * H1 lacks C3, holds two D5 and three B1, so it can chow C3, pong D5, and pong or kong B1; H2
	 * is ready and waits on D6, with D5 D6 D7 completing a run and E E as the pair.
	 */
	private static final String H1 = "C1 C2 C4 C5 C6 C7 C8 C9 B1 B1 B1 D5 D5 D7 E E";
	private static final String H2 = "C1 C2 C3 C4 C5 C6 C7 C8 C9 B1 B1 B1 D5 D7 E E";
	/**
	 * Bit flags that tests combine with |; for example PONG|KONG is 5. NONE is -1, so "no offer
	 * made" differs from any mask.
	 */
	private static final int NONE = -1, PONG = 1, CHOW = 2, KONG = 4, LISTEN = 8, WIN = 16;

	/** What the table sends, recorded instead of sent. */
	static class Recorder extends ConnectionManager {
		final ArrayList<String> m_Sent = new ArrayList<String>();

		Recorder() {
			// The instance puts itself in ConnectionManager's static s_ConnectionManager, and the
			// table's submissions then reach m_Sent.
			s_ConnectionManager = this;
		}

		@Override
		public void submitTileAction(int tableID, int roundID, short nextMoveNumber, MahjongAction action, ArrayList<TileID> tileIDList) {
			StringBuilder s = new StringBuilder(action.toString());
			for (TileID tileID : tileIDList) {
				s.append(' ').append(name(tileID));
			}
			m_Sent.add(s.toString());
		}

		@Override
		public void submitTileAction(int tableID, int roundID, short nextMoveNumber, MahjongAction action, TileID tileID) {
			m_Sent.add(action + " " + name(tileID));
		}
	}

	private Recorder m_Server;
	private TableManager m_Table;
	/**
	 * Goes up by one each time startRound() runs, so each new round gets a new ID.
	 */
	private int m_Round = 0;
	private short m_Move;
	private int m_TilesLeft;
	private int m_Offered;

	@Before
	public void setUp() throws Exception {
		Host.resetProcess();
		Host.bindMarket();
		m_Server = new Recorder();
		m_Table = TableManager.getInstance();
		EventHub.getInstance().addEventListener(wizq.mjtw.event.Enums.EventKey.MAHJONG_ACTION_REQUEST, new IEventListener() {
			public void configureEventListener() {
			}

			public void deconfigureEventListener() {
			}

			public void handleTask(Event event) {
				// Each new offer replaces the last one, so play() sees only the latest mask raised
				// while its push was being handled.
				m_Offered = ((TableManagerEvent) event).getMahjongActions();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// User 2 matches the SOUTH seat that startRound() assigns, which makes EAST the last
		// family.
		m_Table.setSelfID(2);
		m_Table.enterTable(TABLE);
	}

	/** A new round with my closed tiles, played from its first move. */
	private void startRound(String closed) {
		Hashtable<SeatID, Integer> seats = new Hashtable<SeatID, Integer>();
		seats.put(SeatID.EAST, 1);
		seats.put(SeatID.SOUTH, 2);
		seats.put(SeatID.WEST, 3);
		seats.put(SeatID.NORTH, 4);
		// Each round restarts the move numbers at 1 and the wall count at 50.
		m_Move = 0;
		m_TilesLeft = 50;
		push(CommandBytes.START_ROUND_P, new StartRoundDataPackage(TABLE, ++m_Round, 1, 1, (short) 60, (short) 1, (short) 2, (short) 3,
				seats, new Hashtable<Integer, Integer>(), new Hashtable<Integer, Integer>(), new Hashtable<Integer, ArrayList<TileID>>(),
				tiles(closed)));
		// A successful game-data-completed response follows the start push, so the table goes on
		// with its seats and closed tiles already set.
		EventHub.getInstance().dispatchEvent(ResponseProtocolEvent.createGameMessageReceivedEvent(this,
				CommandBytes.GET_GAME_DATA_COMPLETED_A, Enums.ReturnCode.SUCCESS, 0));
	}

	private void push(CommandBytes command, GameProtocolDataPackage dataPackage) {
		EventHub.getInstance().dispatchEvent(PushProtocolEvent.createGameMessageReceivedEvent(this, command, dataPackage));
	}

	/** Pushes the next move and returns the actions then offered to me, NONE if none. */
	private int play(SubmitTileActionPushDataPackage move) {
		// Reset before dispatching, so a push that raises no action request returns NONE; dispatch
		// runs the listener before play() returns.
		m_Offered = NONE;
		push(CommandBytes.SUBMIT_TILE_ACTION_P, move);
		return m_Offered;
	}

	/** A draw (NEW_TILE, MY_NEW_TILE), a discard (DISCARD, LISTEN) or a pass (GIVE_UP of a WIN). */
	private int play(SeatID seat, MahjongAction action, String tile) {
		// Each package carries this move number and the next one, m_Move+1.
		m_Move++;
		switch (action) {
		case NEW_TILE:
		case MY_NEW_TILE:
			// A draw takes one tile from the wall, so the first draw after startRound() reports 49
			// left.
			return play(new SubmitTileActionPushDataPackage(TABLE, m_Round, m_Move, (short) (m_Move + 1), --m_TilesLeft, seat, action, t(tile),
					new ArrayList<TileID>(), TileGroupFormationType.UNKNOWN));
		case GIVE_UP:
			// A pass carries WIN's value as the action passed up.
			return play(new SubmitTileActionPushDataPackage(TABLE, m_Round, m_Move, (short) (m_Move + 1), m_TilesLeft, seat, action,
					MahjongAction.WIN.getValue(), t(tile)));
		default:
			return play(new SubmitTileActionPushDataPackage(TABLE, m_Round, m_Move, (short) (m_Move + 1), m_TilesLeft, seat, action, t(tile), 0));
		}
	}

	/** A pong (kong UNKNOWN) or a kong of the given formation, of tile taken from seat from. */
	private int claim(SeatID seat, String tile, SeatID from, TileGroupFormationType kong) {
		m_Move++;
		TileID tileID = t(tile);
		// UNKNOWN selects a pong; any other formation selects a kong of that type. The package
		// carries the tile three times.
		MahjongAction action = (kong == TileGroupFormationType.UNKNOWN ? MahjongAction.PONG : MahjongAction.KONG);
		return play(new SubmitTileActionPushDataPackage(TABLE, m_Round, m_Move, (short) (m_Move + 1), m_TilesLeft, seat, action, tileID, from,
				kong, tileID, tileID, tileID));
	}

	private int concealed(Orientation orientation) {
		return m_Table.getHand(orientation).getNumberOfClosedTilesInHand();
	}

	@Test
	public void claimsOnADiscardDependOnSeatTilesLeftAndMyOwnDiscard() {
		startRound(H1);
		// EAST is the last family, so its C3 can be chowed; the same C3 from NORTH offers nothing.
		assertEquals(PONG, play(SeatID.EAST, MahjongAction.DISCARD, "D5"));
		assertEquals(CHOW, play(SeatID.EAST, MahjongAction.DISCARD, "C3"));
		assertEquals(NONE, play(SeatID.NORTH, MahjongAction.DISCARD, "C3"));
		// Three B1 in hand allow both a pong and an exposed kong on WEST's B1.
		assertEquals(PONG | KONG, play(SeatID.WEST, MahjongAction.DISCARD, "B1"));
		m_Table.submitPongAction();
		// The submitted pong lists the claimed B1 and the two held; no push confirms it, so the
		// hand keeps all three B1.
		assertEquals("[PONG B1 B1 B1]", m_Server.m_Sent.toString());
		// With no tiles left in the wall, the same B1 offers no claim.
		m_TilesLeft = 0;
		assertEquals(NONE, play(SeatID.WEST, MahjongAction.DISCARD, "B1"));
		m_TilesLeft = 40;
		play(SeatID.SOUTH, MahjongAction.MY_NEW_TILE, "N");
		assertEquals(NONE, play(SeatID.SOUTH, MahjongAction.DISCARD, "B1"));
		assertEquals(NONE, play(SeatID.WEST, MahjongAction.DISCARD, "B1"));
		startRound(H1);
		play(SeatID.EAST, MahjongAction.DISCARD, "D5");
		// After a pong of D5, H1 can discard and be ready, so only LISTEN is offered.
		assertEquals(LISTEN, claim(SeatID.SOUTH, "D5", SeatID.EAST, TileGroupFormationType.UNKNOWN));
	}

	@Test
	public void winIsOfferedUntilPassedAndKongAndListenOnMyDraw() {
		startRound(H2);
		// H2 wins on WEST's D6; after the pass, NORTH's D6 offers nothing.
		assertEquals(WIN, play(SeatID.WEST, MahjongAction.DISCARD, "D6"));
		play(SeatID.SOUTH, MahjongAction.GIVE_UP, "D6");
		assertEquals(NONE, play(SeatID.NORTH, MahjongAction.DISCARD, "D6"));
		// My own D6 draw both wins and leaves discards that keep a ready hand.
		assertEquals(WIN | LISTEN, play(SeatID.SOUTH, MahjongAction.MY_NEW_TILE, "D6"));
		// NORTH adding D6 to its pong offers me a win on that tile.
		assertEquals(WIN, claim(SeatID.NORTH, "D6", SeatID.NORTH, TileGroupFormationType.KONG_ON_PONG));
		// A fourth B1 drawn offers a kong along with LISTEN.
		assertEquals(KONG | LISTEN, play(SeatID.SOUTH, MahjongAction.MY_NEW_TILE, "B1"));
	}

	@Test
	public void aListenDiscardIsTheLastDiscardAndCanBeChowed() {
		startRound(H1);
		assertEquals(CHOW, play(SeatID.EAST, MahjongAction.DISCARD, "C3"));
		// No push confirms this chow, so C4 and C5 stay in hand for the second chow.
		m_Table.submitChowAction(tiles("C4 C3 C5"));
		play(SeatID.WEST, MahjongAction.DISCARD, "N");
		// A discard that declares a ready hand still counts as the last discard and can be chowed.
		assertEquals(CHOW, play(SeatID.EAST, MahjongAction.LISTEN, "C3"));
		assertEquals(TileID.CHARACTER_3, m_Table.getLastDiscardTileID());
		assertEquals(Orientation.LAST_FAMILY, m_Table.getLastDiscardOrientation());
		assertEquals(MahjongAction.LISTEN, m_Table.getLastDiscardHistoryEntry().getMahjongAction());
		m_Table.submitChowAction(tiles("C2 C3 C1"));
		// Each sent chow puts the claimed C3 first and the other two in ascending order, whatever
		// order they were passed in.
		assertEquals("[CHOW C3 C4 C5, CHOW C3 C1 C2]", m_Server.m_Sent.toString());
	}

	@Test
	public void afterMyListenOnlyWinsAreTakenAutomaticallyUntilTheRoundEnds() {
		startRound(H2);
		assertEquals(LISTEN, play(SeatID.SOUTH, MahjongAction.MY_NEW_TILE, "N"));
		// Once my own LISTEN discard is pushed, the table takes actions on its own.
		play(SeatID.SOUTH, MahjongAction.LISTEN, "N");
		assertTrue(m_Table.isCruiseControl());
		assertEquals(NONE, play(SeatID.WEST, MahjongAction.DISCARD, "D6"));
		assertEquals(NONE, play(SeatID.SOUTH, MahjongAction.MY_NEW_TILE, "B1"));
		// On auto play, the table submitted the win on D6 and discarded the drawn B1 without
		// offering either.
		assertEquals("[WIN D6, DISCARD B1]", m_Server.m_Sent.toString());
		push(CommandBytes.ROUND_RESULT_P, new RoundResultPushDataPackage(TABLE, m_Round, RoundResult.DRAW, TileID.UNKNOWN, null,
				new Hashtable<Integer, wizq.mjtw.datamodel.RoundResultUser>(), null, 0, 0));
		startRound(H1);
		// The round result ends auto play, so the next round starts with it off.
		assertFalse(m_Table.isCruiseControl());
		play(SeatID.SOUTH, MahjongAction.MY_NEW_TILE, "N");
		// The count stays at 2, so drawing N in the new round submitted nothing.
		assertEquals(2, m_Server.m_Sent.size());
	}

	@Test
	public void opponentsKeepTheirConcealedTileCounts() {
		startRound(H1);
		play(SeatID.WEST, MahjongAction.NEW_TILE, "N");
		play(SeatID.WEST, MahjongAction.DISCARD, "S");
		// WEST drew and discarded one tile, so it is back at 16.
		assertEquals(16, concealed(Orientation.NEXT_FAMILY));
		claim(SeatID.NORTH, "S", SeatID.WEST, TileGroupFormationType.UNKNOWN);
		// A pong takes two closed tiles, so 16 becomes 14.
		assertEquals(14, concealed(Orientation.OPPOSITE_FAMILY));
		play(SeatID.NORTH, MahjongAction.DISCARD, "W");
		// EAST exposes three tiles (16 to 13), then draws and discards, which leaves it at 13.
		claim(SeatID.EAST, "W", SeatID.NORTH, TileGroupFormationType.EXPOSED_KONG);
		play(SeatID.EAST, MahjongAction.NEW_TILE, "N");
		play(SeatID.EAST, MahjongAction.DISCARD, "N");
		play(SeatID.WEST, MahjongAction.NEW_TILE, "N");
		// WEST holds 17 after its draw and a covered kong removes four; the replacement draw and
		// discard leave it at 13.
		claim(SeatID.WEST, "R", SeatID.WEST, TileGroupFormationType.COVERED_KONG);
		play(SeatID.WEST, MahjongAction.NEW_TILE, "N");
		play(SeatID.WEST, MahjongAction.DISCARD, "N");
		play(SeatID.NORTH, MahjongAction.NEW_TILE, "N");
		// NORTH is at 13 after its pong and discard; a draw and a kong on its pong, which adds one
		// tile, leave 13, and the next draw and discard keep 13.
		claim(SeatID.NORTH, "S", SeatID.NORTH, TileGroupFormationType.KONG_ON_PONG);
		play(SeatID.NORTH, MahjongAction.NEW_TILE, "N");
		play(SeatID.NORTH, MahjongAction.DISCARD, "N");
		assertEquals(13, concealed(Orientation.NEXT_FAMILY));
		assertEquals(13, concealed(Orientation.OPPOSITE_FAMILY));
		assertEquals(13, concealed(Orientation.LAST_FAMILY));
	}

	/** The stream IDs stopped. */
	@Implements(SoundPool.class)
	public static class StoppedStreams extends ShadowSoundPool {
		/**
		 * Collects every stream ID passed to stop() while the shadow is active.
		 */
		static final ArrayList<Integer> s_Stopped = new ArrayList<Integer>();

		@Implementation
		protected void stop(int streamID) {
			s_Stopped.add(streamID);
		}
	}

	@Test
	@Config(shadows = StoppedStreams.class)
	public void stoppingASoundStopsTheStreamItsPlayStarted() {
		SoundManager sounds = new SoundManager(RuntimeEnvironment.getApplication());
		int stream = sounds.play(SoundManager.PONG);
		// Stopping by sound ID must stop the one stream that play() returned for that sound.
		sounds.stop(SoundManager.PONG);
		assertEquals("[" + stream + "]", StoppedStreams.s_Stopped.toString());
	}
}
