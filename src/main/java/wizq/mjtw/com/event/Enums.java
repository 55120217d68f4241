/*
 * Enums for connection events. ConnectionEventKey implements IEventKey so its values can key
 * EventHub listeners and dispatched ConnectionEvents. ConnectionErrorType lists kinds of
 * connection failure.
 */
package wizq.mjtw.com.event;

import wizq.utils.event.IEventKey;

public class Enums
{
	/* enums and lists */
	/*************************************************************************************************************************************/
	public enum ConnectionErrorType
	{
		UNKNOWN,
		NO_ERROR, 
		INVALID_PROTOCOL_VERSION,
		NO_VALID_GAME_SERVER,
		NO_VALID_WEB_SERVER,
		LOGICAL_CONNECT_FAILED,
	}
	
	public enum ConnectionEventKey implements IEventKey
	{
		UNKNOWN,
		GAME_MESSAGE_RECEIVED,
		WEB_MESSAGE_RECEIVED,
		CONNECTION_COMPLETED, 
	}
	/*************************************************************************************************************************************/
}
