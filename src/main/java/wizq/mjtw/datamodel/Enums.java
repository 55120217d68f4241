/*
 * Groups the enums of the mahjong data model, each pairing a constant with a fixed numeric code
 * returned by getValue. Most types offer a static parseShort that scans values() in declaration
 * order and returns the first constant whose code equals the argument, or UNKNOWN when none does,
 * so decoding never throws or returns null. Several types use power-of-two codes so a set of
 * constants fits in one short, tested with MahjongAction.contains. Orientation and SeatID also
 * expose cyclic successor lookups that wrap from the last place back to the first.
 */
package wizq.mjtw.datamodel;

public class Enums
{
    public enum GameMode
    {
        UNKNOWN(0),
        NEWBIE(1),
        PRO(2);
		
	    /**
	     * The 0 initializer is always overwritten by the constructor, which narrows the int code
	     * to short; every code here fits in a short, so none changes.
	     */
	    private short m_Value = 0;
	    GameMode(int value)
	    {
	    	m_Value = (short)value;
	    }
	    
		public short getValue()
		{
		    return m_Value;
		}
		
	    /**
	     * Linear search over all constants: 2 yields PRO, while 3 or -1 match nothing and yield
	     * UNKNOWN, as does 0 by matching UNKNOWN itself.
	     */
	    public static GameMode parseShort(short shortGameMode) {
	        GameMode result = UNKNOWN;
	        GameMode[] idList = GameMode.values();
	        for (GameMode id : idList) {
	            if (shortGameMode == id.getValue()) {
	                result = id;
	                break;
	            }
	        }
	
	        return result;
	    }
    }
    
    public enum Gender
    {
        UNKNOWN(0),
        MALE(1),
        FEMALE(2);
		
	    private short m_Value = 0;
	    Gender(int value)
	    {
	    	m_Value = (short)value;
	    }
	    
		public short getValue()
		{
		    return m_Value;
		}
		
	    /**
	     * Same lookup as GameMode.parseShort: any code other than 1 or 2 decodes to UNKNOWN.
	     */
	    public static Gender parseShort(short genderID) {
	        Gender result = UNKNOWN;
	        Gender[] idList = Gender.values();
	        for (Gender id : idList) {
	            if (genderID == id.getValue()) {
	                result = id;
	                break;
	            }
	        }
	
	        return result;
	    }
    }
    
	/**
	 * Codes are distinct powers of two, so several actions can be ORed into one short mask, e.g.
	 * PONG|KONG = 1|4 = 5; MY_NEW_TILE at 256 still fits in a short.
	 */
	public enum MahjongAction
	{
		UNKNOWN(0),
		PONG(1),
		CHOW(2),
		KONG(4),
		LISTEN(8),
		WIN(16),
		DISCARD(32),
		GIVE_UP(64),
		NEW_TILE(128),
		MY_NEW_TILE(256);
		
	    private short m_Value = 0;
	    MahjongAction(int value)
	    {
	    	m_Value = (short)value;
	    }
	    
		public short getValue()
		{
		    return m_Value;
		}
		
	    /**
	     * Matches whole codes only, so a combined mask such as 5 decodes to UNKNOWN; masks are
	     * tested with contains instead.
	     */
	    public static MahjongAction parseShort(short typeID) {
	        MahjongAction result = UNKNOWN;
	        MahjongAction[] idList = MahjongAction.values();
	        for (MahjongAction id : idList) {
	            if (typeID == id.getValue()) {
	                result = id;
	                break;
	            }
	        }
	
	        return result;
	    }

	    // Bit-flag test: true if every bit of targetAction is set in actions
	    public static boolean contains(short actions, MahjongAction targetAction)
	    {
	    	
	    	short bTargetAction = targetAction.getValue();
	    	
	    	// Example: actions 5 (PONG|KONG) with KONG gives 5 & 4 = 4, true; with CHOW gives 5 &
	    	// 2 = 0, false. UNKNOWN has code 0, so contains(x, UNKNOWN) is true for every x.
	    	return (actions & bTargetAction)==bTargetAction;
	    }
	}
	
	/**
	 * Four positions numbered 1 to 4 in the order walked by getNextOrientation; unlike most enums
	 * here the code is an int and there is no parseShort.
	 */
	public enum Orientation
	{
		UNKNOWN(0),
		SELF(1),
		NEXT_FAMILY(2),
		OPPOSITE_FAMILY(3),
		LAST_FAMILY(4);
		
	    private int m_Value = 0;
	    Orientation(int value)
	    {
	    	m_Value = value;
	    }
	    
	    public int getValue()
	    {
	    	return m_Value;
	    }
	    
	    /**
	     * An overload, not an override of Object.equals: an int argument is compared with the
	     * code, so SELF.equals(1) is true.
	     */
	    public boolean equals(int value)
	    {
	    	return m_Value == value;
	    }
	    
        public boolean isValid() {
            return (m_Value != UNKNOWN.getValue());
        }
	    
        /**
         * Steps one place backwards through the cycle SELF, NEXT_FAMILY, OPPOSITE_FAMILY,
         * LAST_FAMILY, so SELF wraps to LAST_FAMILY; UNKNOWN reaches the default and stays
         * UNKNOWN, and a null argument makes the switch throw NullPointerException.
         */
        public static Orientation getPreviousOrientation(Orientation orientation)
        {
        	Orientation targetOrientation = UNKNOWN;
        	
        	switch(orientation)
    		{
    		case SELF:
    			targetOrientation = LAST_FAMILY;
    			break;
    		case NEXT_FAMILY:
    			targetOrientation = SELF;
    			break;
    		case OPPOSITE_FAMILY:
    			targetOrientation = NEXT_FAMILY;
    			break;
    		case LAST_FAMILY:
    			targetOrientation = OPPOSITE_FAMILY;
    			break;
    		default:
    			break;
    		}
        	
            return targetOrientation;
        }
        
        /**
         * Inverse of getPreviousOrientation: LAST_FAMILY wraps to SELF, and for each valid o,
         * getPreviousOrientation(getNextOrientation(o)) returns o.
         */
        public static Orientation getNextOrientation(Orientation orientation)
        {
        	Orientation targetOrientation = UNKNOWN;
        	
        	switch(orientation)
    		{
    		case SELF:
    			targetOrientation = NEXT_FAMILY;
    			break;
    		case NEXT_FAMILY:
    			targetOrientation = OPPOSITE_FAMILY;
    			break;
    		case OPPOSITE_FAMILY:
    			targetOrientation = LAST_FAMILY;
    			break;
    		case LAST_FAMILY:
    			targetOrientation = SELF;
    			break;
    		default:
    			break;
    		}
        	
            return targetOrientation;
        }
	}

	public enum RoundResult
	{
		UNKNOWN(0),
		DRAW(1),
		WIN_BY_DISCARDS(2),
		WIN_BY_DRAWN(3);
		
	    private short m_Value = 0;
	    RoundResult(int value)
	    {
	    	m_Value = (short)value;
	    }
	    
		public short getValue()
		{
		    return m_Value;
		}
		
	    /**
	     * Codes 1 to 3 decode to their constants; anything else, including 0, yields UNKNOWN.
	     */
	    public static RoundResult parseShort(short roundResult) {
	        RoundResult result = UNKNOWN;
	        RoundResult[] idList = RoundResult.values();
	        for (RoundResult id : idList) {
	            if (roundResult == id.getValue()) {
	                result = id;
	                break;
	            }
	        }
	
	        return result;
	    }
	}
	
	public enum RoundResultUserType
	{
		UNKNOWN(0),
		WIN_BY_OTHER_DISCARD(1),
		WIN_BY_SELF_DRAWN(2),
		LOSE_BY_DISCARD(3),
		LOSE_BY_OTHER_DRAWN(4),
		DRAW(5);
		
	    private short m_Value = 0;
	    RoundResultUserType(int value)
	    {
	    	m_Value = (short)value;
	    }
	    
		public short getValue()
		{
		    return m_Value;
		}
		
	    public static RoundResultUserType parseShort(short roundResultType) {
	        RoundResultUserType result = UNKNOWN;
	        RoundResultUserType[] idList = RoundResultUserType.values();
	        for (RoundResultUserType id : idList) {
	            if (roundResultType == id.getValue()) {
	                result = id;
	                break;
	            }
	        }
	
	        return result;
	    }
	}
	
	/**
	 * Seat codes 60, 80, 100 and 120 equal the codes of TileID.WIND_EAST to WIND_NORTH, so a
	 * seat's value and its wind tile's value are the same number.
	 */
	public enum SeatID
	{
		UNKNOWN(0),
		EAST(60),
		SOUTH(80),
		WEST(100),
		NORTH(120);
		
	    private short m_Value = 0;
	    SeatID(int value)
	    {
	    	m_Value = (short)value;
	    }
	    
		public short getValue()
		{
		    return m_Value;
		}
		
	    public static SeatID parseShort(short seatID) {
	        SeatID result = UNKNOWN;
	        SeatID[] idList = SeatID.values();
	        for (SeatID id : idList) {
	            if (seatID == id.getValue()) {
	                result = id;
	                break;
	            }
	        }
	
	        return result;
	    }
	    
        public boolean isValid() {
            return (m_Value != UNKNOWN.getValue());
        }
        
        /**
         * Cycles EAST, SOUTH, WEST, NORTH and wraps NORTH back to EAST; UNKNOWN returns UNKNOWN,
         * and null throws NullPointerException from the switch.
         */
        public static SeatID getNextSeatID(SeatID seatID)
        {
        	SeatID targetSeatID = UNKNOWN;
        	
        	switch(seatID)
    		{
    		case EAST:
    			targetSeatID = SOUTH;
    			break;
    		case SOUTH:
    			targetSeatID = WEST;
    			break;
    		case WEST:
    			targetSeatID = NORTH;
    			break;
    		case NORTH:
    			targetSeatID = EAST;
    			break;
    		default:
    			break;
    		}
        	
            return targetSeatID;
        }
        
	}
	
	/**
	 * Code 26 is not assigned to any constant, so parseShort(26) returns UNKNOWN like any other
	 * unassigned code.
	 */
	public enum SetID
	{
		UNKNOWN(0),
		LISTENING(1),
		PONG_PONG(2),
		MIXED_COLOR(3),
		ONE_COLOR(4),
		DOOR_IS_CLEARED(5),
		DOOR_IS_CLEARED_AND_GRAB_YOURSELF(6),
		GRAB_YOURSELF(7),
		MOON_UNDER_OCEAN(8),
		THIRTEEN_ENDS(9),
		BIG_BIG_THREE(10),
		SMALL_BIG_THREE(11),
		BIG_FOUR_WIND(12),
		SMALL_FOUR_WIND(13),
		SKY(14),
		GROUND(15),
		HUMAN(16),
		GOOD_WIND(17),
		BIG_THREE(18),
		EAT_AFTER_EXTRA_GRAB(19),
		STEAL_KONG(20),
		GOOD_FLOWER(21),
		FLOWER_FLUSH(22),
		COMPLETE_FLOWER_SET(23),
		DEALER_ID(24),
		PURE_WORDY_COLOR(25),
		THREE_CLOSED_PONG(27),
		FOUR_CLOSED_PONG(28),
		FIVE_CLOSED_PONG(29),
		BEGGING_EVERYONE(30),
		FISHING_FOR_ONE(31),
		FISHING_FOR_FILLING_HOLE(32),
		FISHING_FOR_END(33),
		ALL_IN_ORDER(34),
		DEALER_CONSECUTIVE_WIN(35),
		EIGHT_AND_HALF_PAIRS(36),
		WIN_DEALER(37),
		BREAK_DEALER_CONSECUTIVE_WIN(38),
		ALL_ONE_NINE_ATTACHED(39),
		MIXED_ONE_ATTACHED(40),
		ALL_ONE_NINE_PONGED(41),
		MIXED_ONE_NINE_PONGED(42),
		FIVE_KONG(43),
		FOUR_KONG(44),
		THREE_KONG(45),
		ALL_GREEN_COLOR(46),
		THREE_COLORS_SAME_NUMBER_PONGED(47),
		TWO_COLORS_TWO_PAIRS_CONSECUTIVE_PONGED(48),
		MISSING_ONE_DOOR(49),
		FIVE_DOORS(50),
		SAME_HEIGHT(51),
		DOUBLE_SAME_HEIGHT(52),
		DRAGON(53),
		THREE_CONSECUTIVE_PONGED(54),
		FOUR_CONSECUTIVE_PONGED(55),
		FIVE_CONSECUTIVE_PONGED(56),
		THREE_CONSECUTIVE_SAME_COLOR_IN_ORDER(57),
		FOUR_CONSECUTIVE_SAME_COLOR_IN_ORDER(58),
		FIVE_CONSECUTIVE_SAME_COLOR_IN_ORDER(59),
		SIXTEEN_UNRELATED(60),
		SKY_LISTENING(61),
		GROUND_LISTENING(62),
		FISH_UNDER_RIVER(63),
		TWO_CONSECUTIVE_PONGED(64),
		NO_ONE_NINE(65),
		THREE_COLORS_SAME_NUMBER_IN_ORDER(66);
		
	    private short m_Value = 0;
	    SetID(int value)
	    {
	    	m_Value = (short)value;
	    }
	    
		public short getValue()
		{
		    return m_Value;
		}
		
	    public static SetID parseShort(short setID) {
	        SetID result = UNKNOWN;
	        SetID[] idList = SetID.values();
	        for (SetID id : idList) {
	            if (setID == id.getValue()) {
	                result = id;
	                break;
	            }
	        }
	
	        return result;
	    }
	}
	
	/**
	 * UNKNOWN has code -1 and INITIALIZE has 0, so parseShort(0) returns INITIALIZE; only codes
	 * outside -1 to 8 fall back to UNKNOWN.
	 */
	public enum TableActivityState {

		UNKNOWN((short) -1),
	    INITIALIZE((short) 0),
	    COUNTDOWN_TO_START((short) 1),
	    WAITING_FOR_PLAYERS((short) 2),
	    PREPARE_INTERFACE((short) 3),
	    GAME_PLAYING((short) 4),
	    SHOW_ROUND_RESULT((short) 5),
	    SHOW_GAME_RESULT((short) 6),
	    READ_HISTORY((short) 7),
	    WAIT_FOR_SERVER_RESPONSE((short) 8);

	    private short m_Value = 0;

	    /**
	     * The constant list already casts each argument to short; it is widened to int here and
	     * narrowed back, so every value is kept.
	     */
	    TableActivityState(int value) {
	        m_Value = (short)value;
	    }

	    public short getValue() {
	        return m_Value;
	    }

	    public static TableActivityState parseShort(short tableActivityState) {
	        TableActivityState result = UNKNOWN;
	        TableActivityState[] idList = TableActivityState.values();
	        for (TableActivityState id : idList) {
	            if (tableActivityState == id.getValue()) {
	                result = id;
	                break;
	            }
	        }

	        return result;
	    }
	}
	
	public enum TableState
	{
		UNKNOWN(0),
		WAITING(1),
		READY_TO_COUNTDOWN(2),
		GETTING_GAME_DATA(3),
		PLAYING(4),
		ROUND_RESULT(5),
		GAME_RESULT(6);

	    private short m_Value = 0;
	    TableState(int value)
	    {
	    	m_Value = (short)value;
	    }
	    
	    /**
	     * Private, so code outside this enum cannot read a TableState's numeric code; only
	     * parseShort uses it.
	     */
	    private short getValue()
	    {
	    	return m_Value;
	    }
	    
	    public static TableState parseShort(short value)
	    {
	    	TableState result = UNKNOWN;
	    	for (TableState thisType : TableState.values())
	    	{
	    		if (thisType.getValue() == value)
	    		{
	    			result = thisType;
	    			break;
	    		}
	    	}
	    	
	    	return result;
	    }
	}
	
	/**
	 * Power-of-two codes like MahjongAction, but parseShort still matches single codes only.
	 */
	public enum TileGroupFormationType
	{
		UNKNOWN(0),
		IN_ORDER(1),
		PONG(2),
		COVERED_KONG(4),
		EXPOSED_KONG(8),
		KONG_ON_PONG(16),
		WAITING_FOR_EAT(32),
		EAT(64);
		
	    private short m_Value = 0;
	    TileGroupFormationType(int value)
	    {
	    	m_Value = (short)value;
	    }
	    
		public short getValue()
		{
		    return m_Value;
		}
		
		/**
		 * True exactly for the three kong kinds, codes 4, 8 and 16; PONG (2) and every other kind
		 * give false.
		 */
		public boolean isKong()
		{
			return m_Value == COVERED_KONG.getValue() || m_Value == EXPOSED_KONG.getValue() || m_Value == KONG_ON_PONG.getValue();
		}
		
	    public static TileGroupFormationType parseShort(short typeID) {
	        TileGroupFormationType result = UNKNOWN;
	        TileGroupFormationType[] idList = TileGroupFormationType.values();
	        for (TileGroupFormationType id : idList) {
	            if (typeID == id.getValue()) {
	                result = id;
	                break;
	            }
	        }
	
	        return result;
	    }
	}
	
	/**
	 * Suit tiles use base plus rank, with bases 0, 20 and 40 for characters, bamboo and balls;
	 * winds, BIG3, seasons and flowers are spaced by 20 from 60 to 340. UNKNOWN is 9999, and no
	 * tile has code 0, so parseShort(0) gives UNKNOWN.
	 */
	public enum TileID
	{
		UNKNOWN(9999),
		CHARACTER_1(1),
		CHARACTER_2(2),
		CHARACTER_3(3),
		CHARACTER_4(4),
		CHARACTER_5(5),
		CHARACTER_6(6),
		CHARACTER_7(7),
		CHARACTER_8(8),
		CHARACTER_9(9),
		BAMBOO_1(21),
		BAMBOO_2(22),
		BAMBOO_3(23),
		BAMBOO_4(24),
		BAMBOO_5(25),
		BAMBOO_6(26),
		BAMBOO_7(27),
		BAMBOO_8(28),
		BAMBOO_9(29),
		BALL_1(41),
		BALL_2(42),
		BALL_3(43),
		BALL_4(44),
		BALL_5(45),
		BALL_6(46),
		BALL_7(47),
		BALL_8(48),
		BALL_9(49),
		WIND_EAST(60),
		WIND_SOUTH(80),
		WIND_WEST(100),
		WIND_NORTH(120),
		BIG3_MIDDLE(140),
		BIG3_RICH(160),
		BIG3_WHITE(180),
		SEASON_SPRING(200),
		SEASON_SUMMER(220),
		SEASON_AUTUMN(240),
		SEASON_WINTER(260),
		FLOWER_PLUM(280),
		FLOWER_ORCHID(300),
		FLOWER_CHRYSANTHEMUM(320),
		FLOWER_BAMBOO(340),
		CONCEALED(9998);
		
	    private short m_Value = 9999;
	    TileID(int value)
	    {
	    	m_Value = (short)value;
	    }
	    
		public short getValue()
		{
		    return m_Value;
		}
		
	    public static TileID parseShort(short tileID) {
	        TileID result = UNKNOWN;
	        TileID[] idList = TileID.values();
	        for (TileID id : idList) {
	            if (tileID == id.getValue()) {
	                result = id;
	                break;
	            }
	        }
	
	        return result;
	    }
	    
	    /**
	     * True for every code from 1 (CHARACTER_1) through 180 (BIG3_WHITE), which takes in the
	     * three suits and also the wind and BIG3 tiles; seasons, flowers, CONCEALED and UNKNOWN
	     * give false.
	     */
	    public boolean isNumeric()
	    {
	    	return m_Value >= CHARACTER_1.getValue() && m_Value <= BIG3_WHITE.getValue(); 
	    }
	    
	    /**
	     * Last decimal digit of the code: BAMBOO_7 (27) gives 7 and BALL_3 (43) gives 3, but every
	     * wind, BIG3, season and flower code is a multiple of 20 and gives 0, UNKNOWN gives 9 and
	     * CONCEALED gives 8, so the result is a rank only for suit tiles.
	     */
	    public short getNumericValue()
	    {
	    	return (short)(m_Value % 10);
	    }
	    
        /**
         * Only UNKNOWN is invalid; CONCEALED counts as valid.
         */
        public boolean isValid() {
            return (m_Value != UNKNOWN.getValue());
        }
        
        /**
         * Maps code ranges to categories, e.g. 45 gives BALL, 160 gives FAN and 300 gives FLOWER;
         * UNKNOWN and CONCEALED lie outside every range and give TileType.UNKNOWN.
         */
        public TileType getTileType()
        {
        	TileType tileType = TileType.UNKNOWN;
        	
        	if (m_Value >= CHARACTER_1.getValue() && m_Value <= CHARACTER_9.getValue()) tileType = TileType.CHARACTER;
        	else if (m_Value >= BAMBOO_1.getValue() && m_Value <= BAMBOO_9.getValue()) tileType = TileType.BAMBOO;
        	else if (m_Value >= BALL_1.getValue() && m_Value <= BALL_9.getValue()) tileType = TileType.BALL;
        	else if (m_Value >= WIND_EAST.getValue() && m_Value <= BIG3_WHITE.getValue()) tileType = TileType.FAN;
        	else if (m_Value >= SEASON_SPRING.getValue() && m_Value <= FLOWER_BAMBOO.getValue()) tileType = TileType.FLOWER;
        	
        	return tileType;
        }
	}
	
	/**
	 * CHARACTER, BALL and BAMBOO are the single bits 1, 2 and 4 and ALL_NUMERIC is their union 7,
	 * while FAN and FLOWER take bits 8 and 16; this enum has no parseShort, so its codes are
	 * produced here but not decoded.
	 */
	public enum TileType
	{
		UNKNOWN(0),
		CHARACTER(1),
		BALL(2),
		BAMBOO(4),
		FAN(8),
		FLOWER(16),
		ALL_NUMERIC(7);
		
	    private short m_Value = 0;
	    TileType(int value)
	    {
	    	m_Value = (short)value;
	    }
	    
		public short getValue()
		{
		    return m_Value;
		}
	}
	

	public enum UserType
	{
		UNKNOWN(0),
		GENERAL(1),
		ADMIN(2);
		
	    private short m_Value = 0;
	    UserType(int value)
	    {
	    	m_Value = (short)value;
	    }
	    
		public short getValue()
		{
		    return m_Value;
		}
		
	    /**
	     * Codes other than 1 and 2 decode to UNKNOWN.
	     */
	    public static UserType parseShort(short typeID) {
	        UserType result = UNKNOWN;
	        UserType[] idList = UserType.values();
	        for (UserType id : idList) {
	            if (typeID == id.getValue()) {
	                result = id;
	                break;
	            }
	        }
	
	        return result;
	    }
	}

}
