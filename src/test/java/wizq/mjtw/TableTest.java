package wizq.mjtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static wizq.mjtw.TableTests.await;
import static wizq.mjtw.TableTests.awaitDialog;
import static wizq.mjtw.TableTests.drawn;
import static wizq.mjtw.TableTests.state;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.game.GameServer;
import wizq.mjtw.activity.LobbyActivity;
import wizq.mjtw.activity.TableActivity;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.TableActivityState;
import wizq.mjtw.datamodel.Enums.TileGroupFormationType;
import wizq.mjtw.datamodel.Hand;
import wizq.mjtw.event.Enums.EventKey;
import wizq.mjtw.system.TableManager;
import wizq.mjtw.ui.render.MahjongTile;
import wizq.mjtw.ui.view.MahjongActionDialog;
import wizq.mjtw.ui.view.OpenTileGroupSelectionDialog;
import wizq.mjtw.ui.view.RoundResultDialog;
import wizq.mjtw.ui.view.TableWaitingDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TableTest {
	private static final int E = 60, S = 80, W = 100, N = 120, RED = 140, GREEN = 160;
	/** Sixteen tiles the other seats' pairs are never made of (the suits' 1, 5 and 9 and the honours are). */
	private static final int[] PLAIN = { 2, 8, 22, 23, 24, 26, 27, 28, 42, 43, 44, 46, 47, 48, 3, 7 };

	private GameServer m_Server;
	private ActivityController<TableActivity> m_Table;

	@Before
	public void setUp() throws Exception {
		Host.resetProcess();
		Host.bindMarket();
		m_Server = TableTests.startServer();
		m_Table = TableTests.playNow(TableTests.loginToLobby());
	}

	@After
	public void tearDown() {
		TableTests.closeScreens();
		m_Server.stop();
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void waitingDialogShowsTheTableAndLeaveReturnsToTheLobby() {
		TableWaitingDialog l_Dialog = awaitDialog(TableWaitingDialog.class);
		View l_View = l_Dialog.getWindow().getDecorView();
		TableActivity l_Table = m_Table.get();
		assertEquals("Tester", text(l_View, R.id.selfPlayerNameTextView));
		assertEquals(l_Table.getString(R.string.round_limit_1) + "\n100" + l_Table.getString(R.string.coin) + " / 50"
				+ l_Table.getString(R.string.coin), text(l_View, R.id.gameInfoTextView));
		assertEquals(l_Table.getString(R.string.waiting_warning, 600), text(l_View, R.id.waitingWarningTextView));
		assertEquals(l_Table.getString(R.string.waiting_for_players, 3), text(l_View, R.id.waitingForPlayersTextView));
		assertEquals(View.VISIBLE, l_View.findViewById(R.id.startGameButton).getVisibility());

		l_View.findViewById(R.id.leaveTableButton).performClick();
		TableTests.next(m_Table, LobbyActivity.class);
	}

	@Test
	public void computerPlayersFillTheSeatsAndTheRoundIsDealt() {
		AtomicInteger l_Countdowns = TableTests.count(EventKey.COUNTDOWN_ANIMATION_COMPLETED);
		TableWaitingDialog l_Dialog = awaitDialog(TableWaitingDialog.class);
		View l_View = l_Dialog.getWindow().getDecorView();
		l_View.findViewById(R.id.startGameButton).performClick();
		await("the countdown", () -> l_Countdowns.get() > 0);
		assertEquals(m_Table.get().getString(R.string.starting), text(l_View, R.id.waitingForPlayersTextView));
		assertTrue(text(l_View, R.id.lastFamilyNameTextView).startsWith("Bot "));

		await("the deal", () -> state() == TableActivityState.GAME_PLAYING);
		assertFalse(l_Dialog.isShowing());
		assertEquals(1, l_Countdowns.get());
		assertEquals(16, TableManager.getInstance().getHand(Orientation.SELF).getNumberOfClosedTilesInHand());
		await("the first draw", () -> TableTests.myNewTile() != 0);
		assertEquals(17, drawn("Hand", Orientation.SELF).size());
	}

	@Test
	public void aTileTappedTwiceIsDiscardedAndTheNextSeatPlays() {
		TableTests.startWithBots();
		int l_Tile = TableManager.getInstance().getHand(Orientation.SELF).getClosedTile(0).getValue();
		TableTests.tap(m_Table.get(), l_Tile);
		await("the discard", () -> drawn("Discard", Orientation.SELF).size() == 1);
		assertEquals(l_Tile, drawn("Discard", Orientation.SELF).get(0).getTileID().getValue());
		assertEquals(16, drawn("Hand", Orientation.SELF).size());
		await("the next seat's turn", () -> TableManager.getInstance().getCurrentActionOrientation() == Orientation.NEXT_FAMILY);
	}

	/** The player's hand: the given tiles, the rest from PLAIN. */
	private static int[] hand(int... tiles) {
		int[] l_Hand = PLAIN.clone();
		System.arraycopy(tiles, 0, l_Hand, 0, tiles.length);
		return l_Hand;
	}

	/** Starts with computer players on this wall (the player deals); returns when he has drawn. */
	private TableActivity deal(List<Integer> wall) {
		m_Server.tables.m_Walls.add(wall);
		TableTests.startWithBots();
		return m_Table.get();
	}

	/** The action dialog that offers the action of this button. */
	private static MahjongActionDialog chance(int button) {
		await("a chance", () -> TableTests.dialog() instanceof MahjongActionDialog && TableTests.dialog().isShowing()
				&& TableTests.dialog().findViewById(button).isEnabled());
		return (MahjongActionDialog) TableTests.dialog();
	}

	private static void press(int button) {
		chance(button).findViewById(button).performClick();
	}

	private static List<Integer> tiles(List<MahjongTile> drawn, boolean opened) {
		return drawn.stream().filter(t -> t.isOpened() == opened).map(t -> (int) t.getTileID().getValue()).toList();
	}

	@Test
	public void pongAndPassOnTheOthersDiscards() {
		TableActivity l_Table = deal(TableTests.wall(0, hand(E, E, S, S), N, E, S, 2, 8));
		TableTests.tap(l_Table, N);
		MahjongActionDialog l_Chance = chance(R.id.pongButton);
		assertFalse(l_Chance.findViewById(R.id.chowButton).isEnabled());
		l_Chance.findViewById(R.id.passButton).performClick();
		await("the next seat's discard", () -> drawn("Discard", Orientation.OPPOSITE_FAMILY).size() == 1);
		press(R.id.pongButton);
		await("the pong", () -> tiles(drawn("Hand", Orientation.SELF), true).size() == 3);
		assertEquals(List.of(S, S, S), tiles(drawn("Hand", Orientation.SELF), true));
		await("the pong's tile taken", () -> drawn("Discard", Orientation.OPPOSITE_FAMILY).get(0).isTaken());
		TableTests.tap(l_Table, 27);
		await("the discard after the pong", () -> drawn("Discard", Orientation.SELF).size() == 2);
	}

	@Test
	public void chowChoosesOneOfSeveralGroups() {
		TableActivity l_Table = deal(TableTests.wall(0, hand(3, 4, 6, 7), N, RED, GREEN, 5, 2, 8));
		TableTests.tap(l_Table, N);
		press(R.id.chowButton);
		OpenTileGroupSelectionDialog l_Groups = awaitDialog(OpenTileGroupSelectionDialog.class);
		ViewGroup l_Layout = l_Groups.findViewById(R.id.openTileGroupSelectLayout);
		assertEquals(3, l_Layout.getChildCount());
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
		TableActivity l_Table = deal(TableTests.wall(0, hand(W, W, W, RED, RED, RED), W, RED, 2, 8));
		press(R.id.kongButton);
		Hand l_Hand = TableManager.getInstance().getHand(Orientation.SELF);
		await("the replacement tile", () -> l_Hand.getNumberOfOpenedTileGroup() == 1 && TableTests.myNewTile() != 0);
		assertEquals(TileGroupFormationType.COVERED_KONG, l_Hand.getTileGroupFormationType(0));
		TableTests.tap(l_Table, TableTests.myNewTile());
		press(R.id.kongButton);
		await("the second replacement", () -> l_Hand.getNumberOfOpenedTileGroup() == 2 && TableTests.myNewTile() != 0);
		assertEquals(TileGroupFormationType.EXPOSED_KONG, l_Hand.getTileGroupFormationType(1));
		await("the kong's tile taken", () -> drawn("Discard", Orientation.NEXT_FAMILY).get(0).isTaken());
		TableTests.tap(l_Table, TableTests.myNewTile());
		await("the discard after the kongs", () -> drawn("Discard", Orientation.SELF).size() == 2);
	}

	@Test
	public void winOnADiscardShowsTheRoundResult() {
		int[] l_Ready = { 2, 3, 4, 6, 7, 8, 22, 23, 24, 26, 27, 28, 42, 43, 44, 46 };
		TableActivity l_Table = deal(TableTests.wall(0, l_Ready, N, 46, 2));
		TableTests.tap(l_Table, N);
		press(R.id.winButton);
		await("the round result", () -> state() == TableActivityState.SHOW_ROUND_RESULT);
		synchronized (m_Server) { // the next round waits
			View l_Result = awaitDialog(RoundResultDialog.class).getWindow().getDecorView();
			assertEquals(17, ((ViewGroup) l_Result.findViewById(R.id.roundResultMahjongTileLayout)).getChildCount());
			assertEquals(3, ((ViewGroup) l_Result.findViewById(R.id.fanTableLayout)).getChildCount());
			String l_Coin = l_Table.getString(R.string.coin);
			assertEquals(" + 300" + l_Coin, text(l_Result, R.id.selfPlayerDeltaGoldTextView));
			assertEquals("-300" + l_Coin, text(l_Result, R.id.nextFamilyDeltaGoldTextView));
			assertEquals("0" + l_Coin, text(l_Result, R.id.lastFamilyDeltaGoldTextView));
		}
	}
}
