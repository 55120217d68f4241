package wizq.mjtw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.game.GameServer;
import wizq.mjtw.activity.InitializationActivity;
import wizq.mjtw.activity.LobbyActivity;
import wizq.mjtw.activity.SplashScreenActivity;
import wizq.mjtw.activity.TableActivity;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.TableActivityState;
import wizq.mjtw.event.Enums.EventKey;
import wizq.mjtw.system.TableManager;
import wizq.mjtw.ui.render.MahjongGraphicsManager;
import wizq.mjtw.ui.render.MahjongTile;
import wizq.mjtw.ui.view.TableWaitingDialog;
import wizq.utils.event.Event;
import wizq.utils.event.EventHub;
import wizq.utils.event.IEventListener;

/**
 * The table tests' part of the host: a new player from the launcher to a table against the
 * stand-in game server, the main looper run faster than the clock (the table's animations are
 * seconds long), taps on the player's tiles, and walls arranged for the stand-in.
 */
final class TableTests {
	private TableTests() {
	}

	/** The stand-in game server, quick enough for whole rounds to take seconds. */
	static GameServer startServer() throws Exception {
		return startServer(20);
	}

	/**
	 * The stand-in game server with its computer players' pace (the pause between rounds is 25 times it).
	 * Answers take 200 ms: a screen opened meanwhile (the lobby after leaving a table) has its listeners in
	 * place before the answers to what the screen before it asked.
	 */
	static GameServer startServer(int botMillis) throws Exception {
		System.setProperty("standin.bot.ms", String.valueOf(botMillis));
		return Host.startGameServer(200);
	}

	/** Ends the screens still open (the table's draw thread stops with them), then the server. */
	static void stop(GameServer server) throws Exception {
		Host.resetProcess();
		server.stop();
		System.clearProperty("standin.bot.ms");
	}

	/** Runs the main looper, five times faster than the clock, until the condition holds (15 s at most). */
	static void await(String what, BooleanSupplier condition) {
		long l_End = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > l_End)
				throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// what the network threads posted before the condition came true
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the action on each of the app's events of this key from now on, on the thread that raises it. */
	static void on(EventKey key, Consumer<Event> action) {
		EventHub.getInstance().addEventListener(key, new IEventListener() {
			public void configureEventListener() {
			}

			public void deconfigureEventListener() {
			}

			public void handleTask(Event event) {
				action.accept(event);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static <T extends Dialog> T awaitDialog(Class<T> dialogClass) {
		await(dialogClass.getSimpleName(), () -> dialogClass.isInstance(dialog()) && dialog().isShowing());
		return dialogClass.cast(dialog());
	}

	static TableActivityState state() {
		return TableManager.getInstance().getTableActivityState();
	}

	/**
	 * The screen the given one started, set up (its posted listener registrations run right after
	 * onCreate, before its first answers come), while the given one is closed.
	 */
	static <T extends Activity> T next(Activity from, Class<T> activityClass) {
		if (!Host.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 15000))
			throw new AssertionError(activityClass.getSimpleName() + " did not start");
		Intent l_Intent = shadowOf(from).getNextStartedActivity();
		if (!activityClass.getName().equals(l_Intent.getComponent().getClassName()))
			throw new AssertionError("expected " + activityClass.getSimpleName() + ", got " + l_Intent);
		ActivityController<T> l_Next = Robolectric.buildActivity(activityClass, l_Intent).create();
		shadowOf(Looper.getMainLooper()).idle();
		l_Next.start().postCreate(null).resume().visible();
		((ActivityController<?>) ReflectionHelpers.getField(shadowOf(from), "controller")).close();
		return l_Next.get();
	}

	/** The app launched again (after Host.loginToLobby): the splash, then the initialization screen. */
	static InitializationActivity launch() {
		SplashScreenActivity l_Splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		return next(l_Splash, InitializationActivity.class);
	}

	/** A new player in the lobby takes quick play: the table screen with its waiting dialog. */
	static TableActivity playNow() {
		LobbyActivity l_Lobby = Host.loginToLobby("Tester");
		l_Lobby.findViewById(R.id.playNowButton).performClick();
		TableActivity l_Table = next(l_Lobby, TableActivity.class);
		awaitDialog(TableWaitingDialog.class);
		return l_Table;
	}

	/** Start with computer players, then the deal, until the dealer (the player) has drawn. */
	static void startWithBots() {
		awaitDialog(TableWaitingDialog.class).findViewById(R.id.startGameButton).performClick();
		await("the first draw", () -> state() == TableActivityState.GAME_PLAYING && drawn("Hand", Orientation.SELF).size() == 17);
	}

	/** The tile the player has drawn, 0 for none. */
	static int myNewTile() {
		return TableManager.getInstance().getHand(Orientation.SELF).getNewTile().isValid()
				? TableManager.getInstance().getHand(Orientation.SELF).getNewTile().getValue() : 0;
	}

	/** The tiles drawn on the table for a seat's hand (kind "Hand") or discards ("Discard"), as the touches see them. */
	@SuppressWarnings("unchecked")
	static ArrayList<MahjongTile> drawn(String kind, Orientation o) {
		try {
			Field l_Field = MahjongGraphicsManager.class.getDeclaredField("m_" + kind + "TileTable");
			l_Field.setAccessible(true);
			return new ArrayList<>(((Hashtable<Orientation, ArrayList<MahjongTile>>) l_Field.get(MahjongGraphicsManager.getInstance(null))).get(o));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps one of the player's closed tiles twice (select, then confirm), at the middle of its drawn place. */
	static void tap(TableActivity table, int tile) {
		android.view.View l_View = table.findViewById(R.id.mahjongSurfaceView);
		Rect l_Bound = new Rect();
		await("tile " + tile + " in the hand", () -> {
			synchronized (l_View) {
				for (MahjongTile t : drawn("Hand", Orientation.SELF))
					if (t.getTileID().getValue() == tile && t.isEnabled() && !t.isOpened())
						l_Bound.set(t.getBound());
			}
			return !l_Bound.isEmpty();
		});
		for (int l_Action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN }) {
			long l_Now = SystemClock.uptimeMillis();
			l_View.dispatchTouchEvent(MotionEvent.obtain(l_Now, l_Now, l_Action, l_Bound.centerX(), l_Bound.centerY(), 0));
		}
	}

	/** Plays the player's part until the condition holds: he passes every chance and discards every tile he draws. */
	static void playOn(TableActivity table, String what, BooleanSupplier condition) {
		await(what, () -> {
			if (dialog() instanceof wizq.mjtw.ui.view.MahjongActionDialog && dialog().isShowing())
				dialog().findViewById(R.id.passButton).performClick();
			else if (state() == TableActivityState.GAME_PLAYING && myNewTile() != 0 && drawn("Hand", Orientation.SELF).stream()
					.anyMatch(t -> t.getTileID().getValue() == myNewTile() && t.isEnabled()))
				tap(table, myNewTile());
			return condition.getAsBoolean();
		});
	}

	/**
	 * A wall for the stand-in: the player's 16 tiles dealt at place `mine` from the dealer (0 when he
	 * deals), the other seats 8 pairs each of tiles used nowhere else (a computer player then always
	 * discards what he draws), then the draws in turn, then 16 tiles that are never drawn.
	 */
	static List<Integer> wall(int mine, int[] hand, int... draws) {
		int[] l_Left = new int[200];
		for (int t : new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 21, 22, 23, 24, 25, 26, 27, 28, 29, 41, 42, 43, 44, 45, 46, 47, 48, 49, 60, 80, 100, 120, 140, 160, 180 })
			l_Left[t] = 4;
		for (int t : hand)
			l_Left[t]--;
		boolean[] l_Drawn = new boolean[200];
		for (int t : draws) {
			l_Left[t]--;
			l_Drawn[t] = true;
		}
		List<List<Integer>> l_Others = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
		int l_Pair = 0;
		for (int t : new int[] { 60, 80, 100, 120, 140, 160, 180, 1, 9, 21, 29, 41, 49, 5, 25, 45 })
			for (; !l_Drawn[t] && l_Left[t] >= 2 && l_Pair < 24; l_Left[t] -= 2)
				l_Others.get(l_Pair++ % 3).addAll(List.of(t, t));
		if (l_Pair < 24)
			throw new AssertionError("too few tiles left for the other seats' pairs");
		List<Integer> l_Wall = new ArrayList<>();
		for (int k = 0; k < 64; k++)
			l_Wall.add(k % 4 == mine ? hand[k / 4] : l_Others.get((k % 4 + 3 - mine) % 4).remove(0));
		for (int t : draws)
			l_Wall.add(t);
		for (int t = 1; t < 200 && l_Wall.size() < 64 + draws.length + 16; t++)
			for (; l_Left[t] > 0 && l_Wall.size() < 64 + draws.length + 16; l_Left[t]--)
				l_Wall.add(t);
		return l_Wall;
	}
}
