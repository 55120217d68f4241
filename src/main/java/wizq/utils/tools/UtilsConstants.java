package wizq.utils.tools;

/**
 * Constant values for WIZQ
 */

public class UtilsConstants
{
	/** Dummy Server ID */
	public static final byte[] DUMMY_SERVER_ID = HelperFunctions.createDummyServerID();

	/** represents a command can be sent to naught **/
	public static final int INVALID_ID = 0;

	public static final int INT_LENGTH = 4;
	public static final int SHORT_LENGTH = 2;

	// PROTOCOL VALUES
	// ==========================================
	// <PROTOCOL COMMAND BYTES>-<ACTION TICKET>-(SERVICE RECIPIENT ID)[TCP]-[SERVER ADDRESS]-[TASK ID]-(TIME SENT-?)#-[TASK DATA]
	//
	public final static int PROTOCOL_COMMAND_BYTES_LENGTH = 2; // command messages currently byte[2] in length
	public final static int PROTOCOL_TICKET_LENGTH = 1; // ticket messages currently byte[1] in length
	public final static int PROTOCOL_RECIPIENT_CODE_LENGTH = 1; // service code currently byte[1] in length
	public final static int PROTOCOL_SERVICE_ID_LENGTH = 4; // service id currently byte[4] in length
	public final static int PROTOCOL_SERVER_ADDRESS_LENGTH = 8; // server address is byte[8] in length
	public final static int PROTOCOL_MINIMUM_MESSAGE_LENGTH = 34; // minimum length of any message

	public final static int PROTOCOL_START_INDEX = 4; // (PROTOCOL_COMMAND_BYTES_LENGTH + PROTOCOL_TICKET_LENGTH + PROTOCOL_RECIPIENT_CODE_LENGTH)
}
