/*
 * Maps game-protocol command codes to enum constants and classifies them. Each CommandBytes
 * constant holds a 16-bit code whose low four bits give the kind read by CommandByteType: 1 is a
 * request, 2 a response, 3 a push. Paired codes differ only in that nibble, for example CONNECT_Q
 * 0x0011 and CONNECT_A 0x0012. Both parsers scan values() in order and return UNKNOWN for any code
 * not listed, so an unrecognised code never throws.
 */
package wizq.mjtw.com.gameConnection;

public class Enums
{
	/* enums and lists */
	/*************************************************************************************************************************************/
	public enum CommandBytes
	{
		UNKNOWN((short)0x0000),
		
		CONNECT_Q((short) 0x0011),
		CONNECT_A((short) 0x0012),
		
		GET_CCU_Q((short) 0x0091),
		GET_CCU_A((short) 0x0092),
		
		GET_SELF_PROFILE_Q((short) 0x00B1),
		GET_SELF_PROFILE_A((short) 0x00B2),
		
		PLAY_NOW_Q((short) 0x00C1),
		PLAY_NOW_A((short) 0x00C2),
		
		GET_TABLE_SETTINGS_Q((short) 0x00D1),
		GET_TABLE_SETTINGS_A((short) 0x00D2),
		
		GET_TABLE_USERS_Q((short) 0x00E1),
		GET_TABLE_USERS_A((short) 0x00E2),
		
		ENTER_TABLE_Q((short) 0x00F1),
		ENTER_TABLE_A((short) 0x00F2),
		
		TABLE_USER_ADDED_P((short) 0x0103),
		
		GET_TABLE_LIST_Q((short) 0x0111),
		GET_TABLE_LIST_A((short) 0x0112),
		
		LEAVE_TABLE_Q((short) 0x0121),
		LEAVE_TABLE_A((short) 0x0122),
		
		TABLE_USER_REMOVED_P((short) 0x0143),
		
		GET_ACCOUNT_BALANCE_Q((short) 0x0151),
		GET_ACCOUNT_BALANCE_A((short) 0x0152),
		
		INITIALIZE_ACCOUNT_Q((short) 0x0161),
		INITIALIZE_ACCOUNT_A((short) 0x0162),

		GET_USER_PROFILE_Q((short) 0x0181),
		GET_USER_PROFILE_A((short) 0x0182),		
		
		SET_PREPARED_Q((short) 0x01B1),
		SET_PREPARED_A((short) 0x01B2),
		
		GET_GAME_DATA_COMPLETED_Q((short) 0x01C1),
		GET_GAME_DATA_COMPLETED_A((short) 0x01C2),
		
		SUBMIT_TILE_ACTION_Q((short) 0x01D1),
		SUBMIT_TILE_ACTION_A((short) 0x01D2),
		SUBMIT_TILE_ACTION_P((short) 0x01D3),
		
		START_GAME_P((short) 0x01E3),
		START_ROUND_P((short) 0x01F3),
		
		ROUND_RESULT_P((short) 0x0223),
		
		GAME_RESULT_P((short) 0x0233),
		GET_SYSTEM_MESSAGE_Q((short) 0x0241),
		GET_SYSTEM_MESSAGE_A((short) 0x0242),
		GET_SYSTEM_MESSAGE_P((short) 0x0243),
		
		GET_USER_GAME_STAT_Q((short) 0x02A1),
		GET_USER_GAME_STAT_A((short) 0x02A2),
		GET_LOGIN_SUMMARY_Q((short) 0x02B1),
		GET_LOGIN_SUMMARY_A((short) 0x02B2),		
		
		GET_USER_MONEY_RANK_Q((short) 0x02F1),
		GET_USER_MONEY_RANK_A((short) 0x02F2),
		GET_SELF_MONEY_RANK_Q((short) 0x0301),
		GET_SELF_MONEY_RANK_A((short) 0x0302),
		START_GAME_WITH_FAKE_PLAYERS_Q((short) 0x0321),
		START_GAME_WITH_FAKE_PLAYERS_A((short) 0x0322),
		GET_CURRENT_TABLE_Q((short) 0x0331),
		GET_CURRENT_TABLE_A((short) 0x0332),		
		GET_ROUND_HISTORY_Q((short) 0x0341),
		GET_ROUND_HISTORY_A((short) 0x0342),
		GET_TILE_ACTION_HISTORY_Q((short) 0x0351),
		GET_TILE_ACTION_HISTORY_A((short) 0x0352),
		CLAIM_BANKRUPT_PROTECTION_Q((short) 0x0361),
		CLAIM_BANKRUPT_PROTECTION_A((short) 0x0362),
		PENALTY_LEAVE_TABLE_Q((short) 0x0371),
		PENALTY_LEAVE_TABLE_A((short) 0x0372),
		
		UPDATE_USER_INFO_Q((short) 0x0391),
		UPDATE_USER_INFO_A((short) 0x0392),
		
		KEEP_ALIVE_Q((short) 0x6F71),
		KEEP_ALIVE_A((short) 0x6F72);
		
		private short m_Value;
		
		private CommandBytes(short value)
		{
			m_Value = value;
		}
		
		public short getValue()
		{
			return m_Value;
		}
		
		/**
		 * Returns the constant whose code equals the argument: (short)0x01D3 gives
		 * SUBMIT_TILE_ACTION_P, while 0x01D4 gives UNKNOWN. Every listed code is below 0x8000, so
		 * comparing signed shorts never changes a match.
		 */
		public static CommandBytes parseShort(short commandBytes)
		{
			CommandBytes ret = UNKNOWN;
			
			CommandBytes[] idList = CommandBytes.values();
			for (CommandBytes id : idList)
			{
				if (commandBytes == id.getValue())
				{
					ret = id;
					break;
				}
			}
			
			return ret;
		}
	};
	
	public enum CommandByteType
	{
		UNKNOWN((short)0x0000),
		REQUEST((short)0x0001),
		RESPONSE((short)0x0002),
		PUSH((short)0x0003);
		
		private short m_Value;
		
		private CommandByteType(short value)
		{
			m_Value = value;
		}
		
		public short getValue()
		{
			return m_Value;
		}
		
		/**
		 * For example SUBMIT_TILE_ACTION_P (0x01D3) masks to 3 and yields PUSH, while UNKNOWN (0)
		 * masks to 0 and yields UNKNOWN.
		 */
		public static CommandByteType parseCommandBytes(CommandBytes commandBytes)
		{
			short generalType = extractTypeByte(commandBytes.getValue());
			return parseShort(generalType);
		}
		
		private static short extractTypeByte(short commandBytes)
		{
			// Keeps only the low nibble: 0x6F72 becomes 0x0002.
			return (short)(commandBytes & 0x000F);
		}
		
		/**
		 * Masks again, so a full command code or an already-masked value both work; nibbles 4 to
		 * 15 match nothing and give UNKNOWN.
		 */
		public static CommandByteType parseShort(short commandBytes)
		{
			short generalType = extractTypeByte(commandBytes);
			CommandByteType ret = UNKNOWN;
			
			CommandByteType[] idList = CommandByteType.values();
			for (CommandByteType id : idList)
			{
				if (generalType == id.getValue())
				{
					ret = id;
					break;
				}
			}
			
			return ret;
		}
	};
}
