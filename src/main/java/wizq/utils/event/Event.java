package wizq.utils.event;

import java.util.EventObject;

/**
 * An abstract base class for all event objects broadcast by {@code EventHub}.
 * It is assumed that all derived event classes stores the IEventKey used to dispatch them through
 * the {@code getKey()} function, which is a mandatory clause.
 */
public abstract class Event extends EventObject
{

    /**
     * Keep this value fixed so serialized instances stay compatible, since EventObject is
     * Serializable.
     */
    private static final long	serialVersionUID	= -7963517117313553214L;
    protected IEventKey			m_Key				= null;

    /**
     * Default protected constructor that allows derived classes to store the event key defining
     * this event.
     * This constructor also allows the authors of derived classes to determine the object that
     * fired off the event.
     * 
     * @param source The object that fired off the event.
     * @param key The key defining this event.
     */
    public Event(Object source, IEventKey key)
    {
        // EventObject throws IllegalArgumentException on a null source, so every event needs a
        // sender.
        super(source);
        // EventHub uses this key for a Hashtable lookup, which throws on null, so a key is
        // required.
        m_Key = key;
    }

    /**
     * A function that return the key defining this event.
     */
    public IEventKey getKey()
    {
        return m_Key;
    }

    /**
     * A function that must be defined in the derived classes and dispose of the internal resources
     * allocated for the event after it has been processed by its listeners.
     */
    public abstract void dispose();
}
