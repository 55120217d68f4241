package wizq.mjtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static wizq.mjtw.TableTests.await;
import static wizq.mjtw.TableTests.drawn;
import static wizq.mjtw.TableTests.state;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.game.GameServer;
import wizq.mjtw.activity.TableActivity;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.TableActivityState;
import wizq.mjtw.event.Enums.EventKey;
import wizq.mjtw.system.TableManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RejoinTest {
	private GameServer m_Server;

	@Before
	public void setUp() throws Exception {
		Host.resetProcess();
		Host.bindMarket();
		// slower computer players: the round must still run when the app is back
		m_Server = TableTests.startServer(100);
	}

	@After
	public void tearDown() throws Exception {
		TableTests.stop(m_Server);
	}

	@Test
	public void theAppClosedDuringAGameGoesBackToTheTableReplaysItAndPlaysOn() throws Exception {
		int[] l_Hand = { 2, 8, 22, 23, 24, 26, 27, 28, 42, 43, 44, 46, 47, 48, 3, 7 };
		List<Integer> l_Draws = new ArrayList<>(List.of(120));
		for (int k = 0; k < 3; k++)
			for (int t : l_Hand)
				if (l_Draws.size() < 48)
					l_Draws.add(t);
		m_Server.tables.m_Walls.add(TableTests.wall(0, l_Hand, l_Draws.stream().mapToInt(Integer::intValue).toArray()));
		TableActivity l_Table = TableTests.playNow();
		TableTests.startWithBots();
		TableTests.tap(l_Table, 120);
		await("the discard", () -> drawn("Discard", Orientation.SELF).size() == 1);

		// the app is closed (its connection with it) and launched again
		Host.resetProcess();
		l_Table = TableTests.next(TableTests.launch(), TableActivity.class);
		assertTrue(l_Table.getIntent().getBooleanExtra("RESUME", false));
		// the discard made before is drawn again: only the replay of the round's history draws it
		await("the history replayed", () -> !drawn("Discard", Orientation.SELF).isEmpty());
		assertEquals(120, drawn("Discard", Orientation.SELF).get(0).getTileID().getValue());

		// the next round waits for the app's deal animation: when it ends no one has discarded yet
		int[] l_DiscardsUnderTheDice = { -1 };
		TableTests.on(EventKey.START_ROUND_ANIMATION_COMPLETED,
				e -> l_DiscardsUnderTheDice[0] = TableManager.getInstance().getLastDiscardHistoryEntry() == null ? 0 : 1);
		TableTests.playOn(l_Table, "the next round", () -> TableManager.getInstance().getCurrentDealerCount() == 2
				&& state() == TableActivityState.GAME_PLAYING && l_DiscardsUnderTheDice[0] >= 0);
		assertEquals(0, l_DiscardsUnderTheDice[0]);
		assertEquals(0, drawn("Discard", Orientation.SELF).size());
		assertEquals(16, drawn("Hand", Orientation.SELF).size());
	}
}
