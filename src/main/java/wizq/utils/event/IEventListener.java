package wizq.utils.event;

/**
 * This interface must be implemented only by an event listener to define the activity that it
 * should perform once it is notified that the event has taken place.
 */
public interface IEventListener {

    /**
     * A function that registers the listeners for the event it is listening on with the static hub.
     * This function should be called when setting up the event listener.
     */
	public void configureEventListener();

    /**
     * A function that removes the listeners for the event it is listening on from the static hub.
     * This function should be called when shutting down the event listener.
     */
	public void deconfigureEventListener();

    /**
     * A function that defines the actual task the listener should perform when the event is
     * raised.
     * 
     * @param event The event that has been raised.
     */
	public void handleTask(Event event);
}
