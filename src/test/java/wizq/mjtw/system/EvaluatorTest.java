/*
 * Checks the Evaluator's decisions on a hand: winning on a tile, which discards leave a ready hand
 * and what they wait for, and chow, pong and kong claims. Hands are written as short tile names
 * and built by hand(), which adds the closed tiles, shuffles them and appends opened pongs.
 * edible() and listen() take a snapshot of the hand before and after each Evaluator call and
 * assert the two match, so any call that changes the hand fails the test. groups() turns the tile
 * groups that the Evaluator appends into one string that a test can compare.
 */
package wizq.mjtw.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

import wizq.mjtw.datamodel.Enums.TileGroupFormationType;
import wizq.mjtw.datamodel.Enums.TileID;
import wizq.mjtw.datamodel.Hand;
import wizq.mjtw.datamodel.ListenHandInfo;
import wizq.mjtw.datamodel.TileGroup;

/**
 * What a hand may do, with the hands of spec/logic.md §5.1 (C/B/D = characters, bamboos, balls;
 * E S W N winds; R G Wh = BIG3_MIDDLE, BIG3_RICH, BIG3_WHITE). Every call must leave the hand as it
 * found it.
 */
public class EvaluatorTest {

	/**
	 * Maps each short name to the TileID parsed from its code: characters 1-9, bamboos 21-29,
	 * balls 41-49, and the seven honours from 60 upwards in steps of 20.
	 */
	static final Map<String, TileID> TILES = new LinkedHashMap<String, TileID>();
	static {
		// Each n adds one tile per suit: n=5 gives C5=5, B5=25 and D5=45.
		for (int n = 1; n <= 9; n++) {
			TILES.put("C" + n, TileID.parseShort((short) n));
			TILES.put("B" + n, TileID.parseShort((short) (20 + n)));
			TILES.put("D" + n, TileID.parseShort((short) (40 + n)));
		}
		String[] honours = { "E", "S", "W", "N", "R", "G", "Wh" };
		// Honour i gets 60+20*i, so E=60, N=120 and Wh, the seventh, gets 180.
		for (int i = 0; i < honours.length; i++) {
			TILES.put(honours[i], TileID.parseShort((short) (60 + 20 * i)));
		}
	}

	/**
	 * Returns null for a name that is not in the table.
	 */
	static TileID t(String name) {
		return TILES.get(name);
	}

	static ArrayList<TileID> tiles(String names) {
		ArrayList<TileID> list = new ArrayList<TileID>();
		// Names may be separated by any number of spaces; the trim stops a leading space from
		// producing an empty first name.
		for (String name : names.trim().split(" +")) {
			list.add(t(name));
		}
		return list;
	}

	/**
	 * Compares with ==, so it matches only an entry holding that same TileID; anything else, such
	 * as an empty slot, falls back to its toString.
	 */
	static String name(TileID tileID) {
		for (Map.Entry<String, TileID> e : TILES.entrySet()) {
			if (e.getValue() == tileID) {
				return e.getKey();
			}
		}
		return tileID.toString();
	}

	static Hand hand(String closed, String... pongs) {
		Hand hand = new Hand();
		for (TileID tileID : tiles(closed)) {
			hand.addClosedTile(tileID, false);
		}
		// The shuffle makes every result independent of the order in which the tiles were written.
		hand.shuffleClosedTiles();
		for (String pong : pongs) {
			// Each opened pong gets the tile itself plus a list of two more of it, so it counts as
			// three tiles of that kind.
			hand.addOpenedTileGroup(new TileGroup(t(pong), TileGroupFormationType.PONG, tiles(pong + " " + pong)));
		}
		return hand;
	}

	private static String state(Hand hand) {
		ArrayList<String> closed = new ArrayList<String>();
		// Reads all 17 closed slots and sorts the names, so tiles moved between slots don't count
		// as a change while any added, removed or replaced tile does.
		for (int i = 0; i < 17; i++) {
			closed.add(name(hand.getClosedTile(i)));
		}
		java.util.Collections.sort(closed);
		return closed + " new " + name(hand.getNewTile());
	}

	private static boolean edible(Hand hand, String tile) {
		String before = state(hand);
		boolean edible = Evaluator.checkEdible(hand, t(tile));
		assertEquals(before, state(hand));
		return edible;
	}

	/** Listen choices as "discard>wait", with the hand checked unchanged afterwards. */
	private static TreeSet<String> listen(Hand hand, String drawn) {
		// The drawn tile is set before the snapshot, so it belongs to the state that must come
		// back unchanged.
		hand.setNewTile(t(drawn));
		String before = state(hand);
		TreeSet<String> choices = new TreeSet<String>();
		for (ListenHandInfo info : Evaluator.getListenHandInfoList(hand)) {
			assertTrue(info.getDisposableTileID() != info.getMissingTileID());
			choices.add(name(info.getDisposableTileID()) + ">" + name(info.getMissingTileID()));
		}
		assertEquals(before, state(hand));
		boolean any = Evaluator.quickCheckForAnyListeningTile(hand, t(drawn));
		assertEquals(before, state(hand));
		// The quick check must answer true exactly when the full list has at least one choice.
		assertEquals(!choices.isEmpty(), any);
		return choices;
	}

	private static TreeSet<String> set(String... choices) {
		return new TreeSet<String>(Arrays.asList(choices));
	}

	/**
	 * Sixteen single tiles, none of them able to join another in a set; drawing any one of them
	 * makes the pair.
	 */
	private static final String SIXTEEN = "C1 C4 C7 D2 D5 D8 B3 B6 B9 E S W N Wh G R";

	@Test
	public void winNeedsFiveSetsAndAPairWithOpenGroupsCounted() {
		// Three runs of characters, a B1 triplet and D5-D7 make five sets, so only a second E can
		// complete the pair.
		Hand plain = hand("C1 C2 C3 C4 C5 C6 C7 C8 C9 B1 B1 B1 D5 D6 D7 E");
		assertTrue(edible(plain, "E"));
		assertFalse(edible(plain, "S"));
		assertTrue(edible(hand("B1 B1 B1 B2 B3 B4 C5 C6 C7 D7 D8 D9 E E E S"), "S"));
		// Four closed sets plus the opened R pong still make five sets, so E again wins and S does
		// not.
		Hand open = hand("C1 C2 C3 C4 C5 C6 D7 D8 D9 B1 B1 B1 E", "R");
		assertTrue(edible(open, "E"));
		assertFalse(edible(open, "S"));
	}

	@Test
	public void eightPairsWinIsSevenPairsAndATripletAllClosed() {
		Hand pairs = hand("C1 C1 C4 C4 C7 C7 D2 D2 D5 D5 D8 D8 E E E S");
		assertTrue(edible(pairs, "S"));
		assertFalse(edible(pairs, "N"));
		// Four C1 don't count as two pairs, and an opened pong breaks the all-closed rule, so
		// neither hand wins on S.
		assertFalse(edible(hand("C1 C1 C1 C1 C4 C4 C7 C7 D3 D3 D5 D5 E E E S"), "S"));
		assertFalse(edible(hand("C1 C1 C4 C4 C7 C7 D3 D3 D5 D5 E E S", "R"), "S"));
	}

	@Test
	public void sixteenUnrelatedWinNeedsOneOfTheSixteenAsPair() {
		assertTrue(edible(hand(SIXTEEN), "E"));
		assertFalse(edible(hand(SIXTEEN), "C2"));
	}

	@Test
	public void listenOffersEveryDiscardThatLeavesAReadyHand() {
		// With R drawn, R R R, G G G, S S S, B1 B2 B3 and B3 B4 B5 are sets, leaving C1 and C8:
		// discarding either waits on the other as its pair.
		assertEquals(set("C1>C8", "C8>C1"), listen(hand("R B3 B3 R C8 G G S B1 B2 S S G B5 B4 C1"), "R"));
		assertEquals(set(), listen(hand("C1 C2 C3 C4 C5 C6 C7 C8 C9 B1 B1 B1 D5 D7 E N"), "S"));
	}

	@Test
	public void sixteenUnrelatedListen() {
		TreeSet<String> all = new TreeSet<String>();
		for (String wait : SIXTEEN.split(" ")) {
			// Discarding the drawn C2 leaves the sixteen, which then wait on any of their own
			// tiles.
			all.add("C2>" + wait);
		}
		assertEquals(all, listen(hand(SIXTEEN), "C2"));
		// C1 is already paired, so the drawn C2 goes and only the missing R completes the sixteen.
		assertEquals(set("C2>R"), listen(hand("C1 C1 C4 C7 D2 D5 D8 B3 B6 B9 E S W N Wh G"), "C2"));
		// Two pairs are held, so either extra C1 or extra E can go, and both leave R as the wait.
		assertEquals(set("E>R", "C1>R"), listen(hand("C1 C1 C4 C7 D2 D5 D8 B3 B6 B9 E E S W N Wh"), "G"));
	}

	@Test
	public void chowPongAndExposedKongOnADiscard() {
		Hand hand = hand("C1 C2 C3 D3 D4 D6 D5 D5 E E E S W N B1 B9");
		ArrayList<TileGroup> groups = new ArrayList<TileGroup>();
		// D5 can join D3 D4 or D4 D6, and each possibility is appended as its own group.
		assertTrue(Evaluator.checkIfHandCanBeInOrder(hand, t("D5"), groups));
		assertEquals("[D3 D4 >D5, D4 D6 >D5]", groups(groups));
		groups.clear();
		assertFalse(Evaluator.checkIfHandCanBeInOrder(hand, t("S"), groups));
		groups.clear();
		// Two D5 allow a pong but a single D4 does not; three E allow an exposed kong but two D5
		// do not; only the successful calls add to groups.
		assertTrue(Evaluator.checkIfHandCanBePong(hand, t("D5"), groups));
		assertFalse(Evaluator.checkIfHandCanBePong(hand, t("D4"), groups));
		assertTrue(Evaluator.checkIfHandCanBeExposedKong(hand, t("E"), groups));
		assertFalse(Evaluator.checkIfHandCanBeExposedKong(hand, t("D5"), groups));
		assertEquals("[D5 D5 D5 >D5 PONG, E E E E >E EXPOSED_KONG]", groups(groups));
	}

	@Test
	public void selfKongsCoveredAndAddedToAPong() {
		ArrayList<TileGroup> groups = new ArrayList<TileGroup>();
		// Three closed E plus the E given make a covered kong.
		assertTrue(Evaluator.checkIfHandCanSelfKong(hand("C1 C2 C3 D3 D4 D6 D5 D5 E E E S W N B1 B9"), t("E"), groups));
		// The four C1 already held form a covered kong even though the tile given is S.
		assertTrue(Evaluator.checkIfHandCanSelfKong(hand("C1 C1 C1 C1 C4 C5 C6 C7 C8 C9 B1 B2 B3 D5 D5 E"), t("S"), groups));
		assertFalse(Evaluator.checkIfHandCanSelfKong(hand("C1 C1 C1 C4 C5 C6 C7 C8 C9 B1 B2 B3 D5 D5 E S"), t("W"), groups));
		Hand open = hand("C1 C2 C3 C4 C5 C6 D7 D8 D9 B1 B1 B1 E", "R");
		// The opened R pong plus the R given become a kong on that pong, while S matches nothing.
		assertTrue(Evaluator.checkIfHandCanSelfKong(open, t("R"), groups));
		assertFalse(Evaluator.checkIfHandCanSelfKong(open, t("S"), groups));
		assertEquals("[E E E E >E COVERED_KONG, C1 C1 C1 C1 >C1 COVERED_KONG, R R R R >R KONG_ON_PONG]", groups(groups));
	}

	private static String groups(ArrayList<TileGroup> groups) {
		ArrayList<String> out = new ArrayList<String>();
		for (TileGroup group : groups) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < group.getNumberOfTiles(); i++) {
				s.append(name(group.getGroupTileID(i))).append(' ');
			}
			s.append('>').append(name(group.getNewestTileID()));
			// In-order groups print no formation type, which keeps the chow strings short.
			if (group.getFormationType() != TileGroupFormationType.IN_ORDER) {
				s.append(' ').append(group.getFormationType());
			}
			out.add(s.toString());
		}
		return out.toString();
	}

	@Test
	public void aCopiedHandKeepsItsTilesInTheSeventeenSlots() {
		// The copy must keep tiles in the 17 slots so that removing and re-adding C1 gives 15
		// closed tiles in between and the hand still wins on E.
		Hand copy = new Hand(hand("C1 C2 C3 C4 C5 C6 C7 C8 C9 B1 B1 B1 D5 D6 D7 E"));
		assertTrue(copy.removeClosedTile(t("C1"), true));
		assertEquals(15, copy.getNumberOfClosedTilesInHand());
		assertTrue(copy.addClosedTile(t("C1"), true));
		assertTrue(edible(copy, "E"));
	}

	@Test
	public void sixteenUnrelatedListenWithAListTileHeldThreeTimes() {
		// A drawn C1 makes three C1, yet the only choice is to discard one C1 and wait on R.
		assertEquals(set("C1>R"), listen(hand("C1 C1 C4 C7 D2 D5 D8 B3 B6 B9 E S W N Wh G"), "C1"));
	}
}
