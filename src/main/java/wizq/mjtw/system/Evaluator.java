/*
 * Evaluates a mahjong hand held as a Hand of closed tiles plus opened tile groups. It decides
 * whether the hand is complete ("edible"), which discard-and-wait pairs leave it ready ("listen"),
 * and which pong, kong or in-order claims a given tile allows. Listen searches add the drawn tile
 * for a while, then remove each distinct closed tile in turn, add each candidate tile and ask
 * checkEdible whether the result is complete, undoing every change before moving on. Completeness
 * means an eye pair with the rest split into runs and pongs, or one of the eight-pairs or
 * sixteen-unrelated special shapes. The passed Hand is changed during each call and restored
 * before it returns.
 */
package wizq.mjtw.system;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import wizq.mjtw.datamodel.Enums.TileGroupFormationType;
import wizq.mjtw.datamodel.Enums.TileID;
import wizq.mjtw.datamodel.Hand;
import wizq.mjtw.datamodel.ListenHandInfo;
import wizq.mjtw.datamodel.ResultHand;
import wizq.mjtw.datamodel.TileGroup;

public class Evaluator {
	/**
	 * The sixteen tiles a sixteen-unrelated hand needs: 1-4-7, 2-5-8 and 3-6-9 across the three
	 * numbered suits, plus the four winds and the three BIG3 tiles. Both sixteen-unrelated checks
	 * compare counts against this list, and its size sets the fifteen-distinct threshold in the
	 * listen check.
	 */
	private static ArrayList<TileID> s_SixteenUnrelatedTileList = new ArrayList<TileID>();
	static {
		s_SixteenUnrelatedTileList.add(TileID.CHARACTER_1);
		s_SixteenUnrelatedTileList.add(TileID.CHARACTER_4);
		s_SixteenUnrelatedTileList.add(TileID.CHARACTER_7);
		s_SixteenUnrelatedTileList.add(TileID.BALL_2);
		s_SixteenUnrelatedTileList.add(TileID.BALL_5);
		s_SixteenUnrelatedTileList.add(TileID.BALL_8);
		s_SixteenUnrelatedTileList.add(TileID.BAMBOO_3);
		s_SixteenUnrelatedTileList.add(TileID.BAMBOO_6);
		s_SixteenUnrelatedTileList.add(TileID.BAMBOO_9);
		s_SixteenUnrelatedTileList.add(TileID.WIND_EAST);
		s_SixteenUnrelatedTileList.add(TileID.WIND_SOUTH);
		s_SixteenUnrelatedTileList.add(TileID.WIND_WEST);
		s_SixteenUnrelatedTileList.add(TileID.WIND_NORTH);
		s_SixteenUnrelatedTileList.add(TileID.BIG3_WHITE);
		s_SixteenUnrelatedTileList.add(TileID.BIG3_RICH);
		s_SixteenUnrelatedTileList.add(TileID.BIG3_MIDDLE);
	}
	
    /**
     * Check if the input hand can listen to a tile or not, and return all the possible choice
     */
    public static ArrayList<ListenHandInfo> getListenHandInfoList(Hand hand) {
        // The drawn tile, if valid, joins the closed tiles for the search and is removed again
        // before either return.
        TileID tileID = hand.getNewTile();
        if (tileID.isValid()) {
        	hand.addClosedTile(tileID, true);
        }
        
        // Get all the possible candidate tiles
        ArrayList<TileID> possibleTileList = getNeighborTileForListen(hand);
        // Record all the possible listen hand to return
        ArrayList<ListenHandInfo> possibleListenList = new ArrayList<ListenHandInfo>();
        // Scratch list for checkEdible; only whether it grows matters here, and the result hands
        // themselves are dropped.
        ArrayList<ResultHand> possibleResultList = new ArrayList<ResultHand>();
        
        // Check if the hand is on a listen status for eight pairs, otherwise for sixteen unrelated
        if (checkEightPairsListenTile(hand, possibleListenList) || !checkSixteenUnrelatedListenTile(hand, possibleListenList)) {
            // Check other normal listen tile
            int numberOfCTile = hand.getNumberOfClosedTilesInHand();
            // lastTileID skips repeats of the tile just tried, so with equal tiles stored side by
            // side each distinct tile is discarded once; e.g. closed 2,2,5 tries discarding 2 and
            // 5 only.
            TileID lastTileID = TileID.UNKNOWN;
            for (int i = 0;i < numberOfCTile;i++) {
                TileID oldTileID = hand.getClosedTile(i);
                // An invalid tile is taken as the end of the filled slots, so nothing past it is
                // tried.
                if (oldTileID.isValid() == false) {
                    break;
                }
                if (oldTileID != lastTileID) {
                    lastTileID = oldTileID;
                    // One copy is discarded, then every candidate is tried as the incoming tile; a
                    // candidate equal to the discard is skipped because it would just rebuild the
                    // original hand.
                    hand.removeClosedTile(oldTileID, false);
                    for (TileID newtileID : possibleTileList) {
                        if (newtileID != lastTileID) {
                            hand.addClosedTile(newtileID, true);
                            // A hit records (discarded tile, awaited tile); e.g. discarding
                            // WIND_EAST and completing on BALL_5 gives ListenHandInfo(WIND_EAST,
                            // BALL_5). Clearing keeps the scratch list small; checkEdible compares
                            // sizes, so old entries would not change the outcome.
                            if (checkEdible(hand, possibleResultList)) {
                                ListenHandInfo edibleDetails = new ListenHandInfo(oldTileID, newtileID);
                                possibleListenList.add(edibleDetails);
                                possibleResultList.clear();
                            }
                            hand.removeClosedTile(newtileID, false);
                        }
                    }
                    // The discarded copy goes back before the next distinct tile, so every try
                    // starts from the full hand.
                    hand.addClosedTile(lastTileID, true);
                }
                
            }
            
            if(tileID.isValid()) {
                hand.removeClosedTile(tileID, false);
            }
            
            hand.shuffleClosedTiles();
            return possibleListenList;
        }
        
        // Reached only when sixteen-unrelated listens were found and eight-pairs ones were not, so
        // the normal search is skipped for such a hand.
        if (tileID.isValid()) {
            hand.removeClosedTile(tileID, true);
        }
        return possibleListenList;
    }
    
    /**
     * Check if the input hand can listen to any tile
     */
    public static boolean quickCheckForAnyListeningTile(Hand hand, TileID newTileID) {
        // Stops at the first listen found; the special shapes are tried strictly in order, and the
        // normal search runs only if neither finds one.
        boolean canListen = false;
        if (newTileID.isValid()) {
        	hand.addClosedTile(newTileID, true);
        }
        
        // Get all the possible candidate tiles
        ArrayList<TileID> possibleTileList = getNeighborTileForListen(hand);
        // Record all the possible listen hand
        ArrayList<ListenHandInfo> possibleListenList = new ArrayList<ListenHandInfo>();
        ArrayList<ResultHand> possibleResultList = new ArrayList<ResultHand>();
        
        // Check if the hand is on a listen status for eight pairs
        if (checkEightPairsListenTile(hand, possibleListenList)) {
        	canListen = true;
        }
        else {
            // Check if the hand is on a listen status for sixteen unrelated
            if (checkSixteenUnrelatedListenTile(hand, possibleListenList)) {
            	canListen = true;
            }
            else {
                // Check other normal listen tile
                int numberOfCTile = hand.getNumberOfClosedTilesInHand();
                TileID lastTileID = TileID.UNKNOWN;
                // The canListen guard ends the outer loop after a hit, and the inner break ends
                // the candidate loop, but the discarded tile is still put back before the outer
                // test runs again.
                for (int i = 0;i < numberOfCTile && canListen == false;i++) {
                    TileID oldTileID = hand.getClosedTile(i);
                    if (oldTileID.isValid() == false) {
                        break;
                    }
                    if (oldTileID != lastTileID) {
                        lastTileID = oldTileID;
                        hand.removeClosedTile(oldTileID, false);
                        for (TileID newtileID : possibleTileList) {
                            if (newtileID != lastTileID) {
                                hand.addClosedTile(newtileID, true);
                                if (canListen || checkEdible(hand, possibleResultList)) {
                                	canListen = true;
                                }
                                else {
                                	canListen = false;
                                }
                                hand.removeClosedTile(newtileID, false);
                                if (canListen == true) {
                                    break;
                                }
                            }
                        }
                        hand.addClosedTile(lastTileID, true);
                    }
                    
                }
            }
        }
        
        // Undoes the temporary draw; the hand is shuffled on every path through this method.
        if(newTileID.isValid()) {
        	hand.removeClosedTile(newTileID, false);
        }
        
        hand.shuffleClosedTiles();
        return canListen;
    }
    
    /**
     * Tests whether the hand becomes complete with newTileID added, adding the tile around the
     * private check and removing it afterwards so the closed tiles end as they began.
     */
    public static boolean checkEdible(Hand hand, TileID newTileID) {
        boolean isEdible = false;
        ArrayList<ResultHand> possibleResultList = new ArrayList<ResultHand>();
        hand.addClosedTile(newTileID, true);
        isEdible = checkEdible(hand, possibleResultList);
        hand.removeClosedTile(newTileID, true);
        return isEdible;
    }
    
    /**
     * Collects every complete arrangement of the current closed tiles into possibleResultList.
     * Each eye candidate is tried twice, runs first and pongs first, because one greedy order can
     * fail where the other succeeds. Then a special-shape result is added if either special shape
     * matches. When both orders split the tiles the same way, the same result is added twice.
     */
    private static boolean checkEdible(Hand hand, ArrayList<ResultHand> possibleResultList) {
        boolean isResultAdded = true;
        int previousSize = possibleResultList.size();
        ArrayList<TileID> eyeList = getEyeList(hand);
        for (TileID tileID : eyeList) 
        {
            generateResultHand(hand, tileID, true, possibleResultList);
            generateResultHand(hand, tileID, false, possibleResultList);
        }
        
        if (checkEightPairs(hand))
        {
            ArrayList<TileID> tileIDList = new ArrayList<TileID>();
            ArrayList<TileGroupFormationType> formationList = new ArrayList<TileGroupFormationType>();
            // The special-shape result copies every closed slot up to the maximum, with an empty
            // formation list and no opened groups, since both shapes need a closed-only hand.
            for (int i = 0;i < Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES;i++) {
                TileID tID = hand.getClosedTile(i);
                tileIDList.add(tID);
            }
            ResultHand newResult = new ResultHand(tileIDList, formationList);
            possibleResultList.add(newResult);
        }
        else if (checkSixteenUnrelated(hand)) {
            ArrayList<TileID> tileIDList = new ArrayList<TileID>();
            ArrayList<TileGroupFormationType> formationList = new ArrayList<TileGroupFormationType>();
            for (int i = 0;i < Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES;i++) {
                TileID tID = hand.getClosedTile(i);
                tileIDList.add(tID);
            }
            ResultHand newResult = new ResultHand(tileIDList, formationList);
            possibleResultList.add(newResult);
        }
        // Only the size change decides the answer, so entries already in the list from earlier
        // calls do not count.
        isResultAdded = (previousSize == possibleResultList.size() ? false : isResultAdded);

        return isResultAdded;
    }
    
    /**
     * Check if this hand is a complete sixteen unrelated hand
     */
    private static boolean checkSixteenUnrelated(Hand hand) {
        // Sixteen unrelated is closed-only: any opened group fails the check.
        boolean succeed = true;
        if (hand.getNumberOfOpenedTileGroup() > 0) {
            succeed = false;
        }
        else {
            boolean isEyeFound = false;
            // Each list tile must be held once, and exactly one of them twice as the eye; a
            // missing list tile, a third copy or a second doubled tile fails. E.g. all sixteen
            // list tiles once plus a second BALL_5 passes.
            for (TileID sixteenSOTileID : s_SixteenUnrelatedTileList) {
                int counter = 0;
                for (int i = 0;i < Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES;i++) {
                    TileID tileID = hand.getClosedTile(i);
                    if (tileID == sixteenSOTileID) {
                        ++counter;
                    } 
                }
                
                if (counter == 1) {
                    continue;
                }
                else if (counter == 2) {
                    if (isEyeFound == false) 
                    {
                        isEyeFound = true;
                    }
                    else {
                        succeed = false;
                        break;
                    }
                }
                else {
                    succeed = false;
                    break;
                }
            }
            // Every list tile exactly once with no double has no eye and fails.
            succeed = succeed && isEyeFound;
        }
        return succeed;
    }
    
    /**
     * Check if this hand is a complete eight pairs hand
     */
    private static boolean checkEightPairs(Hand hand) {
        // Eight pairs is also closed-only.
        boolean succeed = true;
        if (hand.getNumberOfOpenedTileGroup() > 0) {
            succeed = false;
        }
        else {
            // isPongChecked lets exactly one tile be held three times among the pairs; e.g. seven
            // pairs plus a triple of BAMBOO_2 passes, while a second triple, a single tile or four
            // copies fail.
            boolean isPongChecked = false;
            Hashtable<TileID, Integer> tileCountTable = new Hashtable<TileID, Integer>();
            
            for (int i = 0;i < Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES;i++) {
                TileID tileID = hand.getClosedTile(i);
                Integer counter;
                if (tileCountTable.containsKey(tileID) == false) {
                    counter = new Integer(1);
                }
                else {
                    counter = tileCountTable.get(tileID);
                    counter++;
                }
                tileCountTable.put(tileID, counter);
            }
            
            Enumeration<TileID> e = tileCountTable.keys();
            while(e.hasMoreElements()) {
                TileID tileID = e.nextElement();
                Integer counter = tileCountTable.get(tileID);
                if (counter.intValue() == 2) {
                    continue;
                }
                else if (counter.intValue() == 3) {
                    if (isPongChecked == false) {
                        isPongChecked = true;
                        continue;
                    }
                }
                
                succeed = false;
                break;
            }
            tileCountTable.clear();
        }
        
        return succeed;
    }
    
    /**
     * Builds the candidate incoming tiles for the listen searches: every distinct valid closed
     * tile, plus the tiles one value below and above each numbered tile whose number is 2 to 8. A
     * 1 or a 9 adds only itself. E.g. holding BALL_1 and BALL_5 yields BALL_1, then BALL_5 and its
     * two value neighbours.
     */
    private static ArrayList<TileID> getNeighborTileForListen(Hand hand)
    {
        ArrayList<TileID> tileIDList = new ArrayList<TileID>();
        TileID lastTileID = TileID.UNKNOWN;
        for (int i = 0;i < Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES;i++) {
            TileID tileID = hand.getClosedTile(i);
            // The lastTileID test skips adjacent repeats, and contains still guards against a tile
            // that was already added as a neighbour.
            if (tileID.isValid() && tileID != lastTileID) {
                lastTileID = tileID;
                if (tileIDList.contains(tileID) == false) {
                    tileIDList.add(tileID);
                }
                if (!lastTileID.isNumeric()) {
                	continue;
                }
                short number = lastTileID.getNumericValue();
                if (number == 1 || number == 9) {
                	continue;
                }
                // A neighbour that parses to an invalid TileID is dropped.
                tileID = TileID.parseShort((short)(tileID.getValue() - 1));
                if (tileID.isValid() == true && tileIDList.contains(tileID) == false) {
                    tileIDList.add(tileID);
                }
                
                tileID = TileID.parseShort((short)(lastTileID.getValue() + 1));
                if (tileID.isValid() == true && tileIDList.contains(tileID) == false) {
                    tileIDList.add(tileID);
                }                        
            }
        }
        return tileIDList;
    }
    
    /**
     * Check if this hand is on a state of listening the sixteen unrelated hand
     */
    private static boolean checkSixteenUnrelatedListenTile(Hand hand, ArrayList<ListenHandInfo> possibleListenList)
    {
        // Finds sixteen-unrelated listens in a full closed hand with no opened groups. The tiles
        // beyond one copy of each list tile are disposables. With at most two disposables and at
        // least fifteen distinct list tiles, one swap completes the shape.
        int previousEdibleDetailsSize = possibleListenList.size();
        int numberOfSixteenSOTile = 0;
        if (hand.getNumberOfOpenedTileGroup() == 0) {
            ArrayList<TileID> disposableTileList = new ArrayList<TileID>();
            // Every list tile is seeded at zero, so containsKey separates list tiles from others
            // and the count separates first copies from repeats.
            Hashtable<TileID, Integer> uniqueTileCountTable = new Hashtable<TileID, Integer>();
            
            for (TileID tileID : s_SixteenUnrelatedTileList) {
                uniqueTileCountTable.put(tileID, new Integer(0));
            }
            
            int numberOfCTile = hand.getNumberOfClosedTilesInHand();
            // Only a hand holding the full closed count, drawn tile included, is tested; otherwise
            // nothing is added and false is returned.
            if (numberOfCTile == Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES) {
                for (int j = 0;j < numberOfCTile;j++) {
                    TileID clTile = hand.getClosedTile(j);
                    // A tile outside the list is added each time it appears, so a pair of such
                    // tiles counts as two disposables, while a repeated list tile is added once
                    // however many extra copies there are.
                    if (uniqueTileCountTable.containsKey(clTile) == false) {
                        disposableTileList.add(clTile);
                    }
                    else {
                        Integer numberOfTile = uniqueTileCountTable.get(clTile);
                        if (numberOfTile.intValue() > 0)
                        {
                            if (disposableTileList.contains(clTile) == false) {
                                disposableTileList.add(clTile);
                            }
                        }
                        else {
                            ++numberOfSixteenSOTile;
                        }
                        uniqueTileCountTable.put(clTile, numberOfTile + 1);
                    }
                    // Three disposables already rule the shape out, so the scan stops early; the
                    // partial counts are never read because the size test below then fails.
                    if (disposableTileList.size() > 2) {
                        break;
                    }
                }
                
                // E.g. all sixteen list tiles plus one extra gives sixteen distinct tiles and one
                // disposable; fifteen distinct tiles plus two extras lead to the missing-tile
                // branch.
                if (disposableTileList.size() <= 2 && numberOfSixteenSOTile >= (s_SixteenUnrelatedTileList.size() - 1)) {
                    TileID missingSixteenSOTileID = TileID.UNKNOWN;
                    for (TileID tileID : s_SixteenUnrelatedTileList) {
                        Integer numberOfTile = uniqueTileCountTable.get(tileID);
                        if (numberOfTile.intValue() == 0) {
                            missingSixteenSOTileID = tileID;
                            break;
                        }
                    }
                    
                    // With all sixteen present, discarding the single extra leaves sixteen
                    // singles, and any list tile drawn becomes the eye, so one entry is added per
                    // list tile.
                    if (missingSixteenSOTileID.isValid() == false) {
                        TileID disposableTileID = disposableTileList.get(0);
                        ListenHandInfo edibleDetails;
                        for (TileID tileID : s_SixteenUnrelatedTileList) {
                            edibleDetails = new ListenHandInfo(disposableTileID, tileID);
                            possibleListenList.add(edibleDetails);
                        }
                    }
                    else {
                        ListenHandInfo edibleDetails;
                        // With one list tile missing and two disposables, a disposable that is
                        // itself a list tile is the eye already held, so the other one is
                        // discarded to wait on the missing tile. E.g. a second WIND_EAST and a
                        // BALL_3 give discard BALL_3. If both disposables are list tiles, both
                        // entries are added; if neither is, none is added.
                        if (disposableTileList.size() == 2 && s_SixteenUnrelatedTileList.contains(disposableTileList.get(0))) {
                            TileID disposableTileID = disposableTileList.get(1);
                            edibleDetails = new ListenHandInfo(disposableTileID, missingSixteenSOTileID);
                            possibleListenList.add(edibleDetails);
                        }
                        if (disposableTileList.size() == 2 && s_SixteenUnrelatedTileList.contains(disposableTileList.get(1))) {
                            TileID disposableTileID = disposableTileList.get(0);
                            edibleDetails = new ListenHandInfo(disposableTileID, missingSixteenSOTileID);
                            possibleListenList.add(edibleDetails);
                        }
                        // A single disposable tile is a list tile held three times; one copy goes.
                        if (disposableTileList.size() == 1) {
                            edibleDetails = new ListenHandInfo(disposableTileList.get(0), missingSixteenSOTileID);
                            possibleListenList.add(edibleDetails);
                        }
                    }
                }
                disposableTileList.clear();
                uniqueTileCountTable.clear();
            }
        }
        // True only if this call added entries.
        return (previousEdibleDetailsSize != possibleListenList.size());
    }
    
    
    /**
     * Finds eight-pairs listens in a closed hand by tallying each tile and sorting the counts into
     * at most two singles, pairs and triples. A fourth copy or a third single rules the shape out.
     * Each entry is (discard, awaited tile).
     */
    private static boolean checkEightPairsListenTile(Hand hand, ArrayList<ListenHandInfo> possibleListenList)
    {
        int previousEdibleDetailsSize = possibleListenList.size();
        if (hand.getNumberOfOpenedTileGroup() == 0) {
            boolean isEightPairPossible = true;
            int numberOfPairTile = 0;
            int numberOfTripleTile = 0;
            TileID soloTileID1 = TileID.UNKNOWN;
            TileID soloTileID2 = TileID.UNKNOWN;
            Hashtable<TileID, Integer> tileCountTable = new Hashtable<TileID, Integer>();
            
            for (int i = 0;i < Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES;i++) {
                TileID tileID = hand.getClosedTile(i);
                Integer counter;
                if (tileCountTable.containsKey(tileID) == false)
                {
                    counter = new Integer(1);
                    tileCountTable.put(tileID, counter);
                }
                else {
                    counter = tileCountTable.get(tileID);
                    counter=(counter+1);
                    tileCountTable.put(tileID, counter);
                }
            }
            // Hashtable key order is unspecified, so the order of the added entries can vary
            // between runs.
            Enumeration<TileID> e = tileCountTable.keys();
            while(e.hasMoreElements()) {
                TileID tileID = e.nextElement();
                Integer counter = tileCountTable.get(tileID);
                // Counts of four or more fall to default and end the scan.
                switch (counter) {
                case 1:
                    if (soloTileID1.isValid() == false) {
                        soloTileID1 = tileID;
                    }
                    else if (soloTileID2.isValid() == false) {
                        soloTileID2 = tileID;
                    }
                    else {
                        isEightPairPossible = false;
                    }
                    break;
                case 2:
                    numberOfPairTile++;
                    break;
                case 3:
                    numberOfTripleTile++;
                    break;
                default:
                    isEightPairPossible = false;
                    break;
                }
                if (isEightPairPossible == false) {
                    break;
                }
            }
            if (isEightPairPossible == true) {
                // E.g. six pairs, one triple and the singles WIND_EAST and BALL_5: discarding
                // either single and waiting on the other makes the seventh pair, so both orders
                // are recorded.
                if (numberOfPairTile == 6 && numberOfTripleTile == 1) {
                    ListenHandInfo edibleDetails;
                    edibleDetails = new ListenHandInfo(soloTileID1, soloTileID2);
                    possibleListenList.add(edibleDetails);
                    edibleDetails = new ListenHandInfo(soloTileID2, soloTileID1);
                    possibleListenList.add(edibleDetails);
                }
                else if (numberOfPairTile == 7 && numberOfTripleTile == 1) {
                    e = tileCountTable.keys();
                    while(e.hasMoreElements()) {
                        TileID tileID = e.nextElement();
                        Integer counter = tileCountTable.get(tileID);
                        if (counter.intValue() == 1) {
                            ListenHandInfo edibleDetails;
                            edibleDetails = new ListenHandInfo(tileID, tileID);
                            possibleListenList.add(edibleDetails);
                        }
                        else if (counter.intValue() == 3) {
                            Enumeration<TileID> ee = tileCountTable.keys();
                            while(ee.hasMoreElements()) {
                                TileID tileID2 = ee.nextElement();
                                ListenHandInfo edibleDetails;
                                edibleDetails = new ListenHandInfo(tileID, tileID2);
                                possibleListenList.add(edibleDetails);
                            }
                        }
                    }
                }
                else if (numberOfPairTile == 8) {
                    Enumeration<TileID> ee = tileCountTable.keys();
                    while(ee.hasMoreElements()) {
                        TileID tileID = ee.nextElement();
                        Integer counter = tileCountTable.get(tileID);
                        if (counter.intValue() == 2) {
                            ListenHandInfo edibleDetails;
                            edibleDetails = new ListenHandInfo(soloTileID1, tileID);
                            possibleListenList.add(edibleDetails);
                        }
                    }
                }
            }
            tileCountTable.clear();
        }
        return (previousEdibleDetailsSize != possibleListenList.size());
    }
    
    /**
     * Tries to split the closed tiles into the eye, two copies of tileID, plus runs and pongs,
     * taking groups greedily from the first unused slot: runs before pongs when inOrderFirst is
     * set, pongs first otherwise. E.g. with the eye removed, one suit holding 1,1,1,2,3,4 fails
     * runs first (1-2-3 leaves 1,1,4) but succeeds pongs first with 1-1-1 and 2-3-4.
     */
    private static void generateResultHand(Hand hand, TileID tileID, boolean inOrderFirst, ArrayList<ResultHand> possibleResultList) {
        boolean isPossible = true;
        int eyeCount = 0;
        ArrayList<TileID> tileIDList = new ArrayList<TileID>();
        ArrayList<TileGroupFormationType> formationList = new ArrayList<TileGroupFormationType>();
        // true marks a slot used by the eye or a group, or an empty slot.
        boolean [] tileCheckedList = new boolean[Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES];
        int numberOfCTile = hand.getNumberOfClosedTilesInHand();
        for (int i = 0;i < numberOfCTile;i++)
        {
            TileID tID = hand.getClosedTile(i);
            if (tID.isValid() == false) {
                tileCheckedList[i] = true;
            }
            else if (tID == tileID && eyeCount < 2)
            {
                tileCheckedList[i] = true;
                ++eyeCount;
            }
            else {
                tileCheckedList[i] = false;
            }
        }
        
        for (int i = 0;i < numberOfCTile;i++)
        {
            // Each unused slot must start a group or the whole split fails; with tiles in
            // ascending order, the lowest remaining tile can only begin a run or belong to a pong.
            if (tileCheckedList[i] == false)
            {
                TileID tID = hand.getClosedTile(i);
                if (inOrderFirst == true) {
                    if (generateInOrder(hand, tID, tileIDList, formationList, tileCheckedList)) {
                    }
                    else if (generatePong(hand, tID, tileIDList, formationList, tileCheckedList)) {
                    }
                    else {
                        isPossible = false;
                    }
                }
                else {
                    if (generatePong(hand, tID, tileIDList, formationList, tileCheckedList)) {
                    }
                    else if (generateInOrder(hand, tID, tileIDList, formationList, tileCheckedList)) {
                    }
                    else {
                        isPossible = false;
                    }
                }
                if (isPossible == false) {
                    break;
                }
            }
        }
        if (isPossible == true) {
            // The tile list ends up as group tiles, then the opened groups' tiles and formations
            // added by the hand, then the eye; opened groups are appended as they stand, not split
            // again.
            hand.getOpenedTileGroupListForResultHandCheck(tileIDList, formationList);
            tileIDList.add(tileID);
            tileIDList.add(tileID);
            ResultHand newResult = new ResultHand(tileIDList, formationList);
            possibleResultList.add(newResult);
        }
    }
    
    /**
     * Finds the first unused copy of tileID and later unused slots holding value+1 and value+2,
     * marks the three slots used and records an IN_ORDER group. Each later tile is searched only
     * after the previous match, so the run's tiles must appear in that slot order.
     */
    private static boolean generateInOrder(Hand hand, TileID tileID, ArrayList<TileID> tileIDList, ArrayList<TileGroupFormationType> formationList, boolean [] tileCheckedList)
    {
        boolean succeed = false;
        for (int i = 0;i < Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES;i++)
        {
            if (tileCheckedList[i] == false)
            {
                TileID tID = hand.getClosedTile(i);
                if (tileID == tID)
                {
                    int indexofFirstTile = i;
                    int indexofSecondTile;
                    
                    for (i=i + 1;i < Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES;i++)
                    {
                        if (tileCheckedList[i] == false)
                        {
                            tID = hand.getClosedTile(i);
                            if (tileID.getValue() + 1 == tID.getValue())
                            {
                                indexofSecondTile = i;
                                for (i=i + 1;i < Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES;i++)
                                {
                                    if (tileCheckedList[i] == false)
                                    {
                                        tID = hand.getClosedTile(i);
                                        if (tileID.getValue() + 2 == tID.getValue())
                                        {
                                            tileCheckedList[indexofFirstTile] = true;
                                            tileCheckedList[indexofSecondTile] = true;
                                            tileCheckedList[i] = true;
                                            tileIDList.add(tileID);
                                            tileIDList.add(TileID.parseShort((short)(tileID.getValue() + 1)));
                                            tileIDList.add(TileID.parseShort((short)(tileID.getValue() + 2)));
                                            formationList.add(TileGroupFormationType.IN_ORDER);
                                            succeed = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return succeed;
    }
    
    /**
     * Scans the same way for three unused copies of tileID in slot order, marking them used and
     * recording a PONG group.
     */
    private static boolean generatePong(Hand hand, TileID tileID, ArrayList<TileID> tileIDList, ArrayList<TileGroupFormationType> formationList, boolean [] tileCheckedList)
    {
        boolean succeed = false;
        int indexofFirstTile = 0;
        int indexofSecondTile = 0;
        
        for (int i = 0;i < Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES;i++)
        {
            if (tileCheckedList[i] == false)
            {
                TileID tID = hand.getClosedTile(i);
                if (tileID == tID)
                {
                    indexofFirstTile = i;
                    for (i=i + 1;i < Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES;i++)
                    {
                        if (tileCheckedList[i] == false)
                        {
                            tID = hand.getClosedTile(i);
                            if (tileID != tID) {
                                continue;
                            }
                            indexofSecondTile = i;
                            
                            for (i=i + 1; i < Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES; i++) {
                                if (tileCheckedList[i] == false)
                                {
                                    tID = hand.getClosedTile(i);
                                    if (tileID == tID)
                                    {
                                        tileCheckedList[indexofFirstTile] = true;
                                        tileCheckedList[indexofSecondTile] = true;
                                        tileCheckedList[i] = true;
                                        tileIDList.add(tileID);
                                        tileIDList.add(tileID);
                                        tileIDList.add(tileID);
                                        formationList.add(TileGroupFormationType.PONG);
                                        succeed = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return succeed;
    }
    
    /**
     * Lists each tile found in two adjacent equal slots, the possible eyes. The reference resets
     * after a pair, so 3,3,3 lists 3 once, and 3,3,3,3 matches again but contains drops the
     * repeat. Only adjacent slots are compared, so equal tiles must sit side by side to be found.
     */
    private static ArrayList<TileID> getEyeList(Hand hand)
    {
        TileID referenceTileID = TileID.UNKNOWN;
        ArrayList<TileID> eyeList = new ArrayList<TileID>();
        for (int i = 0;i < Constants.MAXIMUM_NUMBER_OF_CLOSED_TILES;i++)
        {
            TileID tileID = hand.getClosedTile(i);
            if (tileID.isValid())
            {
                if (tileID != referenceTileID)
                {
                    referenceTileID = tileID;
                }
                else
                {
                    if (eyeList.contains(referenceTileID) == false) {
                        eyeList.add(referenceTileID);
                    }
                    referenceTileID = TileID.UNKNOWN;
                }
            }
        }
        return eyeList;
    }
    

    /**
     * Check if a hand can self kong?
     */
    public static boolean checkIfHandCanSelfKong(Hand hand, TileID targetTileID, ArrayList<TileGroup> possibleFormatList) {
        // Both checks run every time, so possibleFormatList collects options of both kinds; the
        // result is true if either check found one.
        boolean canSelfKong = false;
        boolean result = checkIfHandCanKongOnPong(hand, targetTileID, possibleFormatList);
        canSelfKong = (canSelfKong == true ? true : result);

        result = checkIfHandCanCoveredKong(hand, targetTileID, possibleFormatList);
        canSelfKong = (canSelfKong == true ? true : result);
        return canSelfKong;
    }

    /**
     * Check if a hand can kong on opened pong
     */
    public static boolean checkIfHandCanKongOnPong(Hand hand, TileID newestTileID, ArrayList<TileGroup> possibleFormatList) {
    	// For each opened pong, offers a four-tile KONG_ON_PONG when newestTileID matches the
    	// group's tile or the closed hand holds one copy of it; several pongs can each add an
    	// option.
    	boolean isKongable = false;
        int numberOfOpenedTile = hand.getNumberOfOpenedTileGroup();
        for (int i = 0;i < numberOfOpenedTile;i++) {
            TileGroupFormationType formationType = hand.getTileGroupFormationType(i);
            if (formationType == TileGroupFormationType.PONG) {
                TileID tileID = hand.getTileGroupNewestTileID(i);
                if (newestTileID == tileID || hand.getNumberOfTilesInClosedHand(tileID) == 1) {
                    ArrayList<TileID> tileList = new ArrayList<TileID>();
                    tileList.add(tileID);
                    tileList.add(tileID);
                    tileList.add(tileID);
                    tileList.add(tileID);
                    
                    TileGroup tileGroup = new TileGroup(tileID, TileGroupFormationType.KONG_ON_PONG, tileList);
                    possibleFormatList.add(tileGroup);
                    isKongable = true;
                }
            }
        }
        return isKongable;
    }

    /**
     * Check if a hand can covered kong on closed tile
     */
    public static boolean checkIfHandCanCoveredKong(Hand hand, TileID targetTileID, ArrayList<TileGroup> possibleFormatList) {
    	// targetTileID held three times in the closed hand makes a covered kong with the target as
    	// the fourth tile; in addition, each distinct closed tile held four times adds its own
    	// option.
    	boolean isKongable = false;
        if (hand.getNumberOfTilesInClosedHand(targetTileID) == 3) {
            ArrayList<TileID> tileList = new ArrayList<TileID>();
            
            tileList.add(targetTileID);
            tileList.add(targetTileID);
            tileList.add(targetTileID);
            tileList.add(targetTileID);
            
            TileGroup tileGroup = new TileGroup(targetTileID, TileGroupFormationType.COVERED_KONG, tileList);
            possibleFormatList.add(tileGroup);
            isKongable = true;
        }
        
        // lastTileID skips adjacent repeats, so a four-of-a-kind stored side by side adds one
        // option rather than four.
        TileID lastTileID = TileID.UNKNOWN;
        int numberOfCTile = hand.getNumberOfClosedTilesInHand();
        for (int i = 0;i < numberOfCTile;i++) 
        {
            TileID tileID = hand.getClosedTile(i);
            if (tileID.isValid() == false)
            {
                break;
            } 
            else if (lastTileID != tileID) 
            {
                if (hand.getNumberOfTilesInClosedHand(tileID) == 4)
                {
                    ArrayList<TileID> tileList = new ArrayList<TileID>();
                    tileList.add(tileID);
                    tileList.add(tileID);
                    tileList.add(tileID);
                    tileList.add(tileID);
                    TileGroup tileGroup = new TileGroup(tileID, TileGroupFormationType.COVERED_KONG, tileList);
                    possibleFormatList.add(tileGroup);
                    isKongable = true;
                }
                
                lastTileID = tileID;
            }
        }
        
        return isKongable;
    }
    
    /**
     * Check if a hand can be exposed kong
     */
    public static boolean checkIfHandCanBeExposedKong(Hand hand, TileID targetTileID, ArrayList<TileGroup> possibleFormationList) {
    	// Three closed copies plus the target make a four-tile EXPOSED_KONG option.
    	boolean kongable = false;
        if (hand.getNumberOfTilesInClosedHand(targetTileID) == 3) {
            ArrayList<TileID> tileList = new ArrayList<TileID>();
            tileList.add(targetTileID);
            tileList.add(targetTileID);
            tileList.add(targetTileID);
            tileList.add(targetTileID);
            TileGroup tileGroup = new TileGroup(targetTileID, TileGroupFormationType.EXPOSED_KONG, tileList);
            possibleFormationList.add(tileGroup);
            kongable = true;
        }
        return kongable;
    }
    
    /**
     * Check if a hand can be pong
     */
    public static boolean checkIfHandCanBePong(Hand hand, TileID targetTileID, ArrayList<TileGroup> possibleFormationList) {
    	boolean pongable = false;
        // Two or more closed copies allow a PONG option of three target tiles.
        if (hand.getNumberOfTilesInClosedHand(targetTileID) >= 2) {
            ArrayList<TileID> tileList = new ArrayList<TileID>(Arrays.asList(targetTileID, targetTileID, targetTileID));
            TileGroup tileGroup = new TileGroup(targetTileID, TileGroupFormationType.PONG, tileList);
            possibleFormationList.add(tileGroup);
            pongable = true;
        }
        return pongable;
    }
    
    /**
     * Check if a hand can be in order
     */
    public static boolean checkIfHandCanBeInOrder(Hand hand, TileID targetTileID, ArrayList<TileGroup> possibleFormationList) {
        boolean inOrder = false;
        // Non-numeric tiles never form a run, so false is returned at once.
        if (!targetTileID.isNumeric()) {
        	return inOrder;
        }
        else {
            // Each slot fills at most one role, checked in the order value-2, -1, +1, +2, and only
            // the first tile of each value is kept; the scan stops once all four are found.
            TileID last2Tile = TileID.UNKNOWN;
            TileID last1Tile = TileID.UNKNOWN;
            TileID next1Tile = TileID.UNKNOWN;
            TileID next2Tile = TileID.UNKNOWN;
            int numberOfCTile = hand.getNumberOfClosedTilesInHand();
            for (int i = 0;i < numberOfCTile;i++) 
            {
                TileID tileID = hand.getClosedTile(i);
                if (last2Tile.isValid() == false && tileID.getValue() == targetTileID.getValue() - 2) {
                    last2Tile = tileID;
                }
                else if (last1Tile.isValid() == false && tileID.getValue() == targetTileID.getValue() - 1) {
                    last1Tile = tileID;
                }
                else if (next1Tile.isValid() == false && tileID.getValue() == targetTileID.getValue() + 1) {
                    next1Tile = tileID;
                }
                else if (next2Tile.isValid() == false && tileID.getValue() == targetTileID.getValue() + 2) {
                    next2Tile = tileID;
                }
                if (last2Tile.isValid() && last1Tile.isValid() && next1Tile.isValid() && next2Tile.isValid())
                {
                    break;
                }
            }
            // Up to three options are added, each listing only the two hand tiles that join the
            // target: both below, one on each side, both above. E.g. target 5 with 3, 4 and 6 in
            // hand gives (3,4) and (4,6).
            if (last2Tile.isValid() && last1Tile.isValid()) {
            	ArrayList<TileID> tileList = new ArrayList<TileID>();
                tileList.add(last2Tile);
                tileList.add(last1Tile);
                TileGroup tileGroup = new TileGroup(targetTileID, TileGroupFormationType.IN_ORDER, tileList);
                possibleFormationList.add(tileGroup);
                inOrder = true;
            }
            if (last1Tile.isValid() && next1Tile.isValid()) {
            	ArrayList<TileID> tileList = new ArrayList<TileID>();
                tileList.add(last1Tile);
                tileList.add(next1Tile);
                TileGroup tileGroup = new TileGroup(targetTileID, TileGroupFormationType.IN_ORDER, tileList);
                possibleFormationList.add(tileGroup);
                inOrder = true;
            }
            if (next1Tile.isValid() && next2Tile.isValid()) {
            	ArrayList<TileID> tileList = new ArrayList<TileID>();
                tileList.add(next1Tile);
                tileList.add(next2Tile);
                TileGroup tileGroup = new TileGroup(targetTileID, TileGroupFormationType.IN_ORDER, tileList);
                possibleFormationList.add(tileGroup);
                inOrder = true;
            }
        }
        return inOrder;
    }
}
