/*
 * Event keys for game connection events, used when received server messages are dispatched.
 */
package wizq.utils.gameConnection.event;

import wizq.utils.event.IEventKey;

public enum GameConnectionEventKey implements IEventKey {
    UNKNOWN, ON_SERVER_MESSAGE_RECEIVED;
}
