/*
 * Plays table scenarios against a local game server whose other seats are computer players. setUp
 * resets the process, binds the Market, starts the server and enters a table with playNow; each
 * test then queues one or more prepared walls on the server before the game starts, so every deal
 * and draw is known. Moves go through the TableTests helpers: tap for a tile, chance and press for
 * the action dialog's buttons, and await for polling drawn tiles and the activity state. Round
 * result dialogs are read while holding the server's monitor, and m_Results counts round-result
 * requests for the multi-round test.
 */
package wizq.mjtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wizq.mjtw.TableTests.await;
import static wizq.mjtw.TableTests.awaitDialog;
import static wizq.mjtw.TableTests.drawn;
import static wizq.mjtw.TableTests.state;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

import standin.game.GameServer;
import wizq.mjtw.activity.LobbyActivity;
import wizq.mjtw.activity.TableActivity;
import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.TableActivityState;
import wizq.mjtw.datamodel.Enums.TileGroupFormationType;
import wizq.mjtw.datamodel.Hand;
import wizq.mjtw.event.Enums.EventKey;
import wizq.mjtw.event.TableManagerEvent;
import wizq.mjtw.event.ViewEvent;
import wizq.mjtw.system.TableManager;
import wizq.mjtw.ui.render.MahjongGraphicsManager;
import wizq.mjtw.ui.render.MahjongSurfaceView;
import wizq.mjtw.ui.render.MahjongTile;
import wizq.mjtw.ui.view.GameResultDialog;
import wizq.mjtw.ui.view.MahjongActionDialog;
import wizq.mjtw.ui.view.OpenTileGroupSelectionDialog;
import wizq.mjtw.ui.view.RoundResultDialog;
import wizq.mjtw.ui.view.TableWaitingDialog;
import wizq.utils.event.EventHub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TableTest {
	/**
	 * Tile IDs as the walls and the drawn tiles' TileID values use them.
	 */
	private static final int E = 60, S = 80, W = 100, N = 120, RED = 140, GREEN = 160;
	/** Sixteen tiles the other seats' pairs are never made of (the suits' 1, 5 and 9 and the honours are). */
	private static final int[] PLAIN = { 2, 8, 22, 23, 24, 26, 27, 28, 42, 43, 44, 46, 47, 48, 3, 7 };

	/** Five runs and a single 46: ready, waiting for 46. */
	private static final int[] READY = { 2, 3, 4, 6, 7, 8, 22, 23, 24, 26, 27, 28, 42, 43, 44, 46 };

	private GameServer m_Server;
	private TableActivity m_Table;
	/**
	 * Atomic because an event callback writes it while await's polling lambdas read it.
	 */
	private final AtomicInteger m_Results = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		Host.resetProcess();
		Host.bindMarket();
		m_Server = TableTests.startServer();
		m_Table = TableTests.playNow();
	}

	@After
	public void tearDown() throws Exception {
		TableTests.stop(m_Server);
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void waitingDialogShowsTheTableAndLeaveReturnsToTheLobby() {
		TableWaitingDialog l_Dialog = awaitDialog(TableWaitingDialog.class);
		View l_View = l_Dialog.getWindow().getDecorView();
		TableActivity l_Table = m_Table;
		assertEquals("Tester", text(l_View, R.id.selfPlayerNameTextView));
		// Expected text: the round-limit label, a line break, then "100" and " / 50", each
		// followed by the coin string.
		assertEquals(l_Table.getString(R.string.round_limit_1) + "\n100" + l_Table.getString(R.string.coin) + " / 50"
				+ l_Table.getString(R.string.coin), text(l_View, R.id.gameInfoTextView));
		assertEquals(l_Table.getString(R.string.waiting_warning, 600), text(l_View, R.id.waitingWarningTextView));
		// The three seats other than the player's are still empty.
		assertEquals(l_Table.getString(R.string.waiting_for_players, 3), text(l_View, R.id.waitingForPlayersTextView));
		assertEquals(View.VISIBLE, l_View.findViewById(R.id.startGameButton).getVisibility());

		l_View.findViewById(R.id.leaveTableButton).performClick();
		TableTests.next(m_Table, LobbyActivity.class);
	}

	@Test
	public void computerPlayersFillTheSeatsAndTheRoundIsDealt() {
		// The player deals with PLAIN as his hand, and N is his first draw.
		m_Server.tables.m_Walls.add(TableTests.wall(0, PLAIN, N, 2));
		AtomicInteger l_Countdowns = new AtomicInteger();
		// Counting countdown completions shows that the countdown ran exactly once.
		TableTests.on(EventKey.COUNTDOWN_ANIMATION_COMPLETED, e -> l_Countdowns.incrementAndGet());
		TableWaitingDialog l_Dialog = awaitDialog(TableWaitingDialog.class);
		View l_View = l_Dialog.getWindow().getDecorView();
		l_View.findViewById(R.id.startGameButton).performClick();
		await("the countdown", () -> l_Countdowns.get() > 0);
		// While counting down, the status line reads the starting text and the empty seats have
		// been given "Bot " names.
		assertEquals(m_Table.getString(R.string.starting), text(l_View, R.id.waitingForPlayersTextView));
		assertTrue(text(l_View, R.id.lastFamilyNameTextView).startsWith("Bot "));

		await("the deal", () -> state() == TableActivityState.GAME_PLAYING);
		assertFalse(l_Dialog.isShowing());
		assertEquals(1, l_Countdowns.get());
		await("the first draw", () -> drawn("Hand", Orientation.SELF).size() == 17);
		List<Integer> l_Dealt = tiles(drawn("Hand", Orientation.SELF), false);
		// The first sixteen concealed tiles are PLAIN in sorted order and the seventeenth is the
		// drawn N, kept at the end.
		assertEquals(Arrays.stream(PLAIN).sorted().boxed().toList(), l_Dealt.subList(0, 16));
		assertEquals(N, (int) l_Dealt.get(16));
	}

	@Test
	public void aTileTappedTwiceIsDiscardedAndTheNextSeatPlays() {
		TableActivity l_Table = deal(TableTests.wall(0, PLAIN, N, 2));
		TableTests.tap(l_Table, 27);
		await("the discard", () -> drawn("Discard", Orientation.SELF).size() == 1);
		// Discards are drawn opened, so the true filter picks the discard row.
		assertEquals(List.of(27), tiles(drawn("Discard", Orientation.SELF), true));
		assertEquals(16, drawn("Hand", Orientation.SELF).size());
		// The turn passes on, and the next seat then discards too.
		await("the next seat's discard", () -> drawn("Discard", Orientation.NEXT_FAMILY).size() == 1);
	}

	/** The player's hand: the given tiles, the rest from PLAIN. */
	private static int[] hand(int... tiles) {
		// Cloning keeps PLAIN unchanged; the given tiles overwrite its start, so hand(E, E, S, S)
		// gives E, E, S, S, 24, 26, ... with 2, 8, 22 and 23 dropped.
		int[] l_Hand = PLAIN.clone();
		System.arraycopy(tiles, 0, l_Hand, 0, tiles.length);
		return l_Hand;
	}

	/** Starts with computer players on this wall (the player deals); returns when he has drawn. */
	private TableActivity deal(List<Integer> wall) {
		// The wall must be queued before the game starts, as the deal takes it from the server's
		// list.
		m_Server.tables.m_Walls.add(wall);
		TableTests.startWithBots();
		return m_Table;
	}

	/** The action dialog that offers the action of this button. */
	private static MahjongActionDialog chance(int button) {
		// Only a showing action dialog whose given button is enabled counts; the same dialog with
		// that button disabled keeps the wait going.
		await("a chance", () -> TableTests.dialog() instanceof MahjongActionDialog && TableTests.dialog().isShowing()
				&& TableTests.dialog().findViewById(button).isEnabled());
		return (MahjongActionDialog) TableTests.dialog();
	}

	private static void press(int button) {
		chance(button).findViewById(button).performClick();
	}

	private static List<Integer> tiles(List<MahjongTile> drawn, boolean opened) {
		// opened true selects discards and exposed groups, false the concealed hand; the result is
		// the tiles' int values in drawing order.
		return drawn.stream().filter(t -> t.isOpened() == opened).map(t -> (int) t.getTileID().getValue()).toList();
	}

	@Test
	public void pongAndPassOnTheOthersDiscards() {
		// After the player's N the next tiles, E and S, go to the following seats, whose discards
		// offer a pong of E (passed) and then of S (taken from the opposite seat).
		TableActivity l_Table = deal(TableTests.wall(0, hand(E, E, S, S), N, E, S, 2, 8));
		TableTests.tap(l_Table, N);
		MahjongActionDialog l_Chance = chance(R.id.pongButton);
		assertFalse(l_Chance.findViewById(R.id.chowButton).isEnabled());
		l_Chance.findViewById(R.id.passButton).performClick();
		await("the next seat's discard", () -> drawn("Discard", Orientation.OPPOSITE_FAMILY).size() == 1);
		press(R.id.pongButton);
		await("the pong", () -> tiles(drawn("Hand", Orientation.SELF), true).size() == 3);
		assertEquals(List.of(S, S, S), tiles(drawn("Hand", Orientation.SELF), true));
		// The taken tile stays in the opposite seat's discard row, marked as taken.
		await("the pong's tile taken", () -> drawn("Discard", Orientation.OPPOSITE_FAMILY).get(0).isTaken());
		// The pong leaves the player a tile to discard; 27 is still in his hand from PLAIN.
		TableTests.tap(l_Table, 27);
		await("the discard after the pong", () -> drawn("Discard", Orientation.SELF).size() == 2);
	}

	@Test
	public void chowChoosesOneOfSeveralGroups() {
		// The player holds 3, 4, 6 and 7; the last seat draws 5 and discards it, so three runs can
		// use it: 3-4-5, 4-5-6 and 5-6-7.
		TableActivity l_Table = deal(TableTests.wall(0, hand(3, 4, 6, 7), N, RED, GREEN, 5, 2, 8));
		TableTests.tap(l_Table, N);
		press(R.id.chowButton);
		OpenTileGroupSelectionDialog l_Groups = awaitDialog(OpenTileGroupSelectionDialog.class);
		ViewGroup l_Layout = l_Groups.findViewById(R.id.openTileGroupSelectLayout);
		assertEquals(3, l_Layout.getChildCount());
		// The group at index 1 is read before its click, so the same group can be compared once it
		// is exposed.
		List<Integer> l_Chosen = l_Groups.getTileIDList(1).stream().map(t -> (int) t.getValue()).sorted().toList();
		l_Layout.getChildAt(1).performClick();
		await("the chow", () -> tiles(drawn("Hand", Orientation.SELF), true).size() == 3);
		assertEquals(l_Chosen, tiles(drawn("Hand", Orientation.SELF), true).stream().sorted().toList());
		await("the chow's tile taken", () -> drawn("Discard", Orientation.LAST_FAMILY).get(0).isTaken());
		TableTests.tap(l_Table, 27);
		await("the discard after the chow", () -> drawn("Discard", Orientation.SELF).size() == 2);
	}

	@Test
	public void concealedKongOnHisTurnAndKongOnADiscard() {
		// The player's first draw W makes four W for a concealed kong; the next seat then draws
		// RED and discards it, which gives him an exposed kong.
		TableActivity l_Table = deal(TableTests.wall(0, hand(W, W, W, RED, RED, RED), W, RED, 2, 8));
		press(R.id.kongButton);
		Hand l_Hand = TableManager.getInstance().getHand(Orientation.SELF);
		// A nonzero myNewTile is taken as the sign that the replacement tile has arrived after the
		// kong.
		await("the replacement tile", () -> l_Hand.getNumberOfOpenedTileGroup() == 1 && TableTests.myNewTile() != 0);
		assertEquals(TileGroupFormationType.COVERED_KONG, l_Hand.getTileGroupFormationType(0));
		TableTests.tap(l_Table, TableTests.myNewTile());
		press(R.id.kongButton);
		await("the second replacement", () -> l_Hand.getNumberOfOpenedTileGroup() == 2 && TableTests.myNewTile() != 0);
		assertEquals(TileGroupFormationType.EXPOSED_KONG, l_Hand.getTileGroupFormationType(1));
		// The exposed kong's tile stays in the next seat's discard row, marked as taken.
		await("the kong's tile taken", () -> drawn("Discard", Orientation.NEXT_FAMILY).get(0).isTaken());
		TableTests.tap(l_Table, TableTests.myNewTile());
		// One discard after each kong gives two in the player's discard row.
		await("the discard after the kongs", () -> drawn("Discard", Orientation.SELF).size() == 2);
	}

	@Test
	public void winOnADiscardShowsTheRoundResult() {
		// The player draws N and discards it; the next seat draws 46, the tile READY waits for,
		// and discards it, so the player can win.
		TableActivity l_Table = deal(TableTests.wall(0, READY, N, 46, 2));
		TableTests.tap(l_Table, N);
		press(R.id.winButton);
		await("the round result", () -> state() == TableActivityState.SHOW_ROUND_RESULT);
		synchronized (m_Server) { // the next round waits
			View l_Result = awaitDialog(RoundResultDialog.class).getWindow().getDecorView();
			// Seventeen tiles: the sixteen of the hand plus the winning 46, with three fan rows.
			assertEquals(17, ((ViewGroup) l_Result.findViewById(R.id.roundResultMahjongTileLayout)).getChildCount());
			assertEquals(3, ((ViewGroup) l_Result.findViewById(R.id.fanTableLayout)).getChildCount());
			String l_Coin = l_Table.getString(R.string.coin);
			// The next seat discarded the winning tile and pays all 300; the last seat pays
			// nothing.
			assertEquals(" + 300" + l_Coin, text(l_Result, R.id.selfPlayerDeltaGoldTextView));
			assertEquals("-300" + l_Coin, text(l_Result, R.id.nextFamilyDeltaGoldTextView));
			assertEquals("0" + l_Coin, text(l_Result, R.id.lastFamilyDeltaGoldTextView));
		}
	}

	@Test
	public void anUnansweredChanceClosesWhenTheNextTileComes() {
		// The pong chance on the next seat's E is left unanswered; it must close by itself once
		// the opposite seat has discarded.
		TableActivity l_Table = deal(TableTests.wall(0, hand(E, E), N, E, 2, 8));
		TableTests.tap(l_Table, N);
		MahjongActionDialog l_Chance = chance(R.id.pongButton);
		await("the time-out and the next seat's turn", () -> drawn("Discard", Orientation.OPPOSITE_FAMILY).size() == 1);
		assertFalse(l_Chance.isShowing());
	}

	@Test
	public void listenAllowsOnlyTheListedTilesThenAutoPlayDiscardsAndWins() {
		// Trace of the wall: the player draws N, the other seats 47, 48 and 27, the player 28, the
		// others 3, 7 and 8, and then the player draws 46 and wins.
		TableActivity l_Table = deal(TableTests.wall(0, READY, N, 47, 48, 27, 28, 3, 7, 8, 46, 2));
		press(R.id.listenButton);
		List<Integer> l_Enabled = drawn("Hand", Orientation.SELF).stream().filter(MahjongTile::isEnabled)
				.map(t -> (int) t.getTileID().getValue()).sorted().toList();
		// Holding READY plus N, only 46 and N may be discarded.
		assertEquals(List.of(46, N), l_Enabled);
		TableTests.tap(l_Table, N);
		await("the listen", () -> TableManager.getInstance().isCruiseControl());
		await("the listen tile in the discard row", () -> tiles(drawn("Discard", Orientation.SELF), true).equals(List.of(N)));
		// The drawn 28 is discarded by auto-play, with no tap.
		await("the drawn tile played by itself", () -> tiles(drawn("Discard", Orientation.SELF), true).equals(List.of(N, 28)));
		await("the round result", () -> state() == TableActivityState.SHOW_ROUND_RESULT);
		synchronized (m_Server) { // the next round waits
			View l_Result = awaitDialog(RoundResultDialog.class).getWindow().getDecorView();
			assertTrue(text(l_Result, R.id.selfPlayerDeltaGoldTextView).startsWith(" + "));
		}
	}

	@Test
	public void playerInfoShowsEachPlayersAvatarNameAndGold() throws Exception {
		TableActivity l_Table = deal(TableTests.wall(0, PLAIN, N, 2));
		MahjongSurfaceView l_View = l_Table.findViewById(R.id.mahjongSurfaceView);
		// The private field is read by reflection so that its shadow's record of drawn text can be
		// checked.
		java.lang.reflect.Field l_Field = MahjongSurfaceView.class.getDeclaredField("m_UserProfileCanvas");
		l_Field.setAccessible(true);
		ShadowCanvas l_Canvas = Shadow.extract(l_Field.get(l_View));
		l_Table.onOptionsItemSelected(new RoboMenuItem(R.id.playerInfoMenuItem));
		assertTrue(l_View.isShowingUserProfile());
		List<String> l_Texts = new java.util.ArrayList<>();
		for (int i = 0; i < l_Canvas.getTextHistoryCount(); i++)
			l_Texts.add(l_Canvas.getDrawnTextEvent(i).text);
		// "6000" is the player's starting gold.
		assertTrue(l_Texts.toString(), l_Texts.containsAll(List.of("Tester", "6000", "Bot 1", "Bot 2", "Bot 3")));
		// A tap on the table closes the profile.
		TableTests.tap(l_Table, N);
		assertFalse(l_View.isShowingUserProfile());
	}

	@Test
	public void leavingDuringTheGameWarnsOfThePenaltyThenGoesToTheLobby() {
		TableActivity l_Table = deal(TableTests.wall(0, PLAIN, N, 2));
		// The back key during a game asks first, warning of a 600 penalty.
		l_Table.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog l_Warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(l_Table.getString(R.string.leave_table_warning, 600), shadowOf(l_Warning).getMessage().toString());
		// The negative button cancels and the player stays at the table.
		l_Warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Leaving through the menu raises the same kind of alert, and its positive button
		// confirms.
		l_Table.onOptionsItemSelected(new RoboMenuItem(R.id.leaveTableMenuItem));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LobbyActivity l_Lobby = TableTests.next(m_Table, LobbyActivity.class);
		// 6000 less the 600 penalty gives 5,400.
		await("the gold after the penalty", () -> text(l_Lobby.getWindow().getDecorView(), R.id.userInfoTextView)
				.equals("Tester 5,400" + l_Lobby.getString(R.string.coin)));
		// the turn's counter was running: its digits are the graphics manager's, kept for later tables
		for (int i = 0; i <= 8; i++)
			assertFalse(MahjongGraphicsManager.getInstance(l_Lobby).getCounterBitmap(i).isRecycled());
	}

	/** The n-th round result of the test (counted in m_Results), while the stand-in holds the next round back. */
	private void atRoundResult(int n, java.util.function.Consumer<View> check) {
		// Waits until exactly n round results have been requested.
		await("round result " + n, () -> m_Results.get() == n);
		synchronized (m_Server) {
			check.accept(awaitDialog(RoundResultDialog.class).getWindow().getDecorView());
		}
	}

	@Test
	public void roundResultsTheNextRoundsAndTheGameResult() {
		// the player wins on his first draw as the dealer, then on the next dealer's first discard;
		// the last two rounds' walls are out at once (drawn rounds)
		m_Server.tables.m_Walls.addAll(List.of(TableTests.wall(0, READY, 46, 2), TableTests.wall(3, READY, 46, 2),
				TableTests.wall(2, PLAIN), TableTests.wall(1, PLAIN)));
		// Counts the rounds whose result is requested; atRoundResult waits on this count.
		TableTests.on(EventKey.ROUND_RESULT_REQUEST, e -> m_Results.incrementAndGet());
		TableTests.startWithBots();
		String l_Coin = m_Table.getString(R.string.coin);
		// The player deals and wins on his first draw, and each of the three other seats pays 300,
		// so he gains 900.
		press(R.id.winButton);
		atRoundResult(1, l_Result -> {
			assertEquals(" + 900" + l_Coin, text(l_Result, R.id.selfPlayerDeltaGoldTextView));
			assertEquals("-300" + l_Coin, text(l_Result, R.id.oppositeFamilyDeltaGoldTextView));
		});
		// round 2's win banner ends before its result comes (a slow network): the result shown must be round 2's
		AtomicBoolean l_Early = new AtomicBoolean(true);
		// Registered after round 1, so the first win it sees is round 2's; getAndSet fires the win
		// animation's completion early only once, before the result arrives.
		TableTests.on(EventKey.MAHJONG_ACTION_COMPLETED, e -> {
			if (TableManager.getInstance().getHistory(((TableManagerEvent) e).getMoveNumber()).getMahjongAction() == MahjongAction.WIN
					&& l_Early.getAndSet(false))
				EventHub.getInstance().dispatchEvent(ViewEvent.createMahjongAnimationCompletedEvent(this, MahjongAction.WIN));
		});
		press(R.id.winButton);
		// Round 2 is won on a discard, so only the discarding seat pays and the opposite seat
		// shows 0.
		atRoundResult(2, l_Result -> {
			assertEquals(" + 300" + l_Coin, text(l_Result, R.id.selfPlayerDeltaGoldTextView));
			assertEquals("0" + l_Coin, text(l_Result, R.id.oppositeFamilyDeltaGoldTextView));
		});
		// The third wall, PLAIN with no draws, ends the round drawn: the draw image shows and the
		// win layout is hidden.
		atRoundResult(3, l_Result -> {
			assertEquals(View.VISIBLE, l_Result.findViewById(R.id.roundResultDrawImageView).getVisibility());
			assertEquals(View.INVISIBLE, l_Result.findViewById(R.id.roundResultWinLayout).getVisibility());
		});
		View l_Game = awaitDialog(GameResultDialog.class).getWindow().getDecorView();
		assertEquals("Tester", text(l_Game, R.id.winnerNameTextView));
		// 900 from round 1 plus 300 from round 2 makes 1200.
		assertEquals("1200", text(l_Game, R.id.winnerScoreTextView));
		assertEquals(m_Table.getString(R.string.you_win), text(l_Game, R.id.winLoseTextView));
		l_Game.findViewById(R.id.leaveTableButton).performClick();
		LobbyActivity l_Lobby = TableTests.next(m_Table, LobbyActivity.class);
		// 6000 plus the 1200 won gives 7,200.
		await("the new gold", () -> text(l_Lobby.getWindow().getDecorView(), R.id.userInfoTextView).equals("Tester 7,200" + l_Coin));
	}
}
