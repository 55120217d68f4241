/*
 * Robolectric tests of the user profile screen, opened from the lobby with a fresh GameServer for
 * each test. The tests either add other players over their own sockets or change the user's
 * Account under the server's lock, then click the profile's tabs and poll with Host.idleUntil for
 * the rows the server's answers fill in. Rows are read by drawing them, because they set their
 * text while they draw.
 */
package wizq.mjtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.game.Account;
import standin.game.GameServer;
import standin.game.Out;
import wizq.mjtw.activity.LobbyActivity;
import wizq.mjtw.activity.UserProfileActivity;
import wizq.mjtw.system.ResourcesRetriever;
import wizq.mjtw.system.UserManager;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private GameServer m_Server;
	/**
	 * Other players' connections; closing them in tearDown takes those players offline.
	 */
	private final List<Socket> m_Others = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Host.resetProcess();
		Host.bindMarket();
		m_Server = Host.startGameServer(150);
	}

	@After
	public void tearDown() throws Exception {
		Host.resetProcess();
		for (Socket other : m_Others) {
			other.close();
		}
		m_Server.stop();
	}

	private static UserProfileActivity openProfileFrom(LobbyActivity lobby) {
		lobby.findViewById(R.id.userProfileButton).performClick();
		return Host.follow(lobby, UserProfileActivity.class);
	}

	/** My account at the stand-in, to be read or changed under its lock. */
	private Account me() {
		return m_Server.account(UserManager.getInstance().getMyUserID());
	}

	/** A ListLabelView row as drawn: "label|value". */
	private static String row(View row) {
		// A 1 by 1 bitmap is enough, since the draw is needed only for its effect of setting the
		// texts.
		row.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		return ((TextView) row.findViewById(R.id.listLabelViewLabel)).getText() + "|" + ((TextView) row.findViewById(R.id.listLabelViewValue)).getText();
	}

	private static String value(UserProfileActivity profile, int rowId) {
		String row = row(profile.findViewById(rowId));
		// The value is everything after the first '|', so a label must not itself contain one.
		return row.substring(row.indexOf('|') + 1);
	}

	@Test
	public void rankListOpensAtMyRankAndPagesWithinTheTotal() throws Exception {
		for (int i = 1; i <= 6; i++) { // richer than me: ranks 1-6
			m_Others.add(OtherPlayer.join(m_Server, "Player" + i));
		}
		UserProfileActivity profile = openProfileFrom(Host.loginToLobby("Tester"));
		TextView page = profile.findViewById(R.id.userProfileRankPage);
		View firstRow = ((LinearLayout) profile.findViewById(R.id.userProfileRankContent)).getChildAt(0);
		// Seven players on two pages, with the list opening on page 2 at rank 7.
		assertTrue(Host.idleUntil(() -> "2 / 2".equals(page.getText().toString()) && "7. Tester|6000".equals(row(firstRow)), 5000));

		// Clicks in order: first goes to page 1; previous on page 1 stays there; next goes to page
		// 2; next on the last page stays there; previous goes back to 1; my rank returns to page
		// 2.
		int[] buttons = { R.id.userProfileRankFirstButton, R.id.userProfileRankPreviousButton, R.id.userProfileRankNextButton,
				R.id.userProfileRankNextButton, R.id.userProfileRankPreviousButton, R.id.userProfileRankMyRankButton };
		String[] shown = { "1 / 2 1. Player1|6000", "1 / 2 1. Player1|6000", "2 / 2 7. Tester|6000", "2 / 2 7. Tester|6000",
				"1 / 2 1. Player1|6000", "2 / 2 7. Tester|6000" };
		for (int i = 0; i < buttons.length; i++) {
			profile.findViewById(buttons[i]).performClick();
			String expected = shown[i];
			assertTrue(expected, Host.idleUntil(() -> expected.equals(page.getText() + " " + row(firstRow)), 5000));
		}
	}

	@Test
	public void gameRecordShowsCountsAndPercentages() {
		LobbyActivity lobby = Host.loginToLobby("Tester");
		synchronized (m_Server) { // as four games of ten hands would have left it
			Account me = me();
			me.gamesPlayed = 4;
			me.rank[0] = 2;
			me.rank[1] = 1;
			me.rank[3] = 1;
			me.roundsPlayed = 10;
			me.wins = 3;
			me.winPoints = 12;
			me.losses = 2;
			me.lossPoints = 6;
			me.listens = 4;
			me.handsOpened = 5;
		}
		UserProfileActivity profile = openProfileFrom(lobby);
		profile.findViewById(R.id.userProfileGameRecordButton).performClick();
		// Waits until the record has arrived before it compares all the rows.
		assertTrue(Host.idleUntil(() -> "4".equals(value(profile, R.id.userProfileGameRecordGamesPlayed)), 5000));
		assertEquals(profile.getString(R.string.record_games_played) + "|4", row(profile.findViewById(R.id.userProfileGameRecordGamesPlayed)));
		int[] rows = { R.id.userProfileGameRecordRank1, R.id.userProfileGameRecordRank2, R.id.userProfileGameRecordRank3,
				R.id.userProfileGameRecordRank4, R.id.userProfileGameRecordHandsPlayed, R.id.userProfileGameRecordWin, R.id.userProfileGameRecordLoss,
				R.id.userProfileGameRecordAverageWinPoint, R.id.userProfileGameRecordAverageLossPoint, R.id.userProfileGameRecordCall,
				R.id.userProfileGameRecordHandsOpened };
		// Worked out from the account above: rank counts 2, 1, 0 and 1 of 4 games give 50%, 25%,
		// 0% and 25%; 3 wins and 2 losses of 10 hands give 30% and 20%; 12 points over 3 wins
		// averages 4, and 6 over 2 losses averages 3; 4 calls and 5 opened hands of 10 give 40%
		// and 50%.
		String[] values = { "2 (50%)", "1 (25%)", "0 (0%)", "1 (25%)", "10", "3 (30%)", "2 (20%)", "4", "3", "4 (40%)", "5 (50%)" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(values[i], value(profile, rows[i]));
		}
	}

	/** The score-set rows shown, "label|value|colour", once the user has scored the given set twice. */
	private List<String> scoreSetRowsAfterScoringTwice(int set) {
		LobbyActivity lobby = Host.loginToLobby("Tester");
		synchronized (m_Server) {
			// Called twice, so the tab must show a count of 2 for this set.
			me().addScoreSet(set);
			me().addScoreSet(set);
		}
		UserProfileActivity profile = openProfileFrom(lobby);
		profile.findViewById(R.id.userProfileScoreSetButton).performClick();
		LinearLayout list = profile.findViewById(R.id.userProfileScoreSetLinearLayout);
		assertTrue(Host.idleUntil(() -> list.getChildCount() > 0, 5000));
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			String text = row(row);
			// A ColorDrawable background is reported by its colour in hex; any other background is
			// reported as "bar".
			rows.add(text + "|" + (row.getBackground() instanceof ColorDrawable ? Integer.toHexString(((ColorDrawable) row.getBackground()).getColor()) : "bar"));
		}
		return rows;
	}

	/** Each set that score_set_is_shown_in_statistic flags, in score_set_order: its id and colour. */
	private static List<int[]> setsOfTheStatistics() {
		android.content.res.Resources resources = RuntimeEnvironment.getApplication().getResources();
		TypedArray order = resources.obtainTypedArray(R.array.score_set_order);
		TypedArray colours = resources.obtainTypedArray(R.array.score_set_color);
		TypedArray flags = resources.obtainTypedArray(R.array.score_set_is_shown_in_statistic);
		List<int[]> sets = new ArrayList<>();
		// order, colours and flags are parallel arrays; the same index i picks one set's entry in
		// each.
		for (int i = 0; i < order.length(); i++) {
			if (flags.getBoolean(i, false)) {
				sets.add(new int[] { order.getInt(i, 0), colours.getColor(i, 0) });
			}
		}
		return sets;
	}

	@Test
	public void scoreSetTabShowsEachSetOfTheStatisticsWithItsCount() {
		List<String> rows = scoreSetRowsAfterScoringTwice(7);
		List<int[]> sets = setsOfTheStatistics();
		assertEquals(sets.size(), rows.size());
		for (int i = 0; i < rows.size(); i++) {
			int set = sets.get(i)[0];
			String name = ResourcesRetriever.getString(RuntimeEnvironment.getApplication(), "set_name_" + set);
			// Only set 7 was scored, so its row shows 2 and every other row shows 0.
			assertTrue(rows.get(i), rows.get(i).startsWith(name + "|" + (set == 7 ? 2 : 0) + "|"));
		}
	}

	@Test
	public void scoreSetRowsShowTheirSetColour() {
		List<String> rows = scoreSetRowsAfterScoringTwice(7);
		List<int[]> sets = setsOfTheStatistics();
		for (int i = 0; i < rows.size(); i++) {
			// Each row's background colour must equal the colour that score_set_color gives its
			// set, in the same order.
			assertTrue(rows.get(i), rows.get(i).endsWith("|" + Integer.toHexString(sets.get(i)[1])));
		}
	}

	@Test
	public void aPushWhileTheProfileIsOpenLeavesItWorking() {
		UserProfileActivity profile = openProfileFrom(Host.loginToLobby("Tester"));
		TextView page = profile.findViewById(R.id.userProfileRankPage);
		// Only the user is on the server, so the rank list has a single page.
		assertTrue(Host.idleUntil(() -> "1 / 1".equals(page.getText().toString()), 5000));
		// A push the screen did not ask for arrives between two requests.
		m_Server.send(me(), Out.push(0x0243).i32(1).str("The server restarts at noon."));
		profile.findViewById(R.id.userProfileGameRecordButton).performClick();
		// The game record still comes back after the push, so the push left the profile's handling
		// of answers working.
		assertTrue(Host.idleUntil(() -> "0".equals(value(profile, R.id.userProfileGameRecordGamesPlayed)), 5000));
	}

	@Test
	public void backReturnsToTheLobby() {
		UserProfileActivity profile = openProfileFrom(Host.loginToLobby("Tester"));
		// Back must lead to the lobby, which still shows the user's name.
		profile.findViewById(R.id.userProfileBackButton).performClick();
		LobbyActivity lobby = Host.follow(profile, LobbyActivity.class);
		TextView label = lobby.findViewById(R.id.userInfoTextView);
		assertTrue(label.getText().toString().startsWith("Tester "));
	}
}
