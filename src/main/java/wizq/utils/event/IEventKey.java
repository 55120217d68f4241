package wizq.utils.event;

/**
 * The key that defines a certain event.
 * This key represents the event and is used in dispatching and listening for the event.
 */
public interface IEventKey {}
