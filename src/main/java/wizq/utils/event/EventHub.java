package wizq.utils.event;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The static event hub which acts as a central broadcasting hub where event publishers and event
 * processors can meet via the event key mechanism.
 */
public class EventHub
{

    // The instance of the static event hub that is shared by all classes
    // that need the event hub capability.
    protected static EventHub s_EventHub = null;

    // The handler used to by this hub for posting runnable tasks, in order to
    // synchronize the event addition and event deletion operations.
    private Handler	m_EventHandler		= null;

    // A table containing mapping between event keys and a list of the listeners
    // listening on that key.
    private Hashtable<IEventKey, ArrayList<IEventListener>> m_EventListenerTable	= null;

    /**
     * new Handler() binds to the Looper of the constructing thread, so the hub must first be
     * created on a thread that has one. Otherwise this throws.
     */
    public EventHub()
    {
        m_EventHandler = new Handler();
        m_EventListenerTable = new Hashtable<IEventKey, ArrayList<IEventListener>>();
    }

    /**
     * A function that if called the first time creates the static event hub and
     * and returns the created instance to all callers afterwards.
     * 
     * @return The single instance used to call the other functions of the event hub.
     */
    public static EventHub getInstance()
    {
        // Whichever thread calls this first fixes the Looper that runs every add and remove task.
        if (null == s_EventHub)
            s_EventHub = new EventHub();
        return s_EventHub;
    }

    /**
     * A function that adds a new listener to the event hub.
     * 
     * @param key The key of the event this caller wants to listen to.
     * @param target The interface of the target to be notified when the event fires.
     */
    public void addEventListener(IEventKey key, IEventListener target)
    {
        AddEventRunnable addEvent = new AddEventRunnable(key, target);
        // Registration is posted, not applied immediately. An event dispatched before the Looper
        // runs this task does not reach the new listener.
        m_EventHandler.post(addEvent);
    }

    /**
     * A function that remove an existing listener from the event hub.
     * 
     * @param key The key of the event this caller wants to stop listening to.
     * @param target The interface of the target to be notified when the event fires.
     */
    public void removeEventListener(IEventKey key, IEventListener target)
    {
        RemoveEventRunnable removeEvent = new RemoveEventRunnable(key, target);
        // Also posted, so the listener can still receive events dispatched before the task runs.
        m_EventHandler.post(removeEvent);
    }

    /**
     * A function that removes all the listeners under a given listener.
     * 
     * @param target The interface of the target to be notified when the event fires.
     */
    public void removeAllEventListeners(IEventListener target)
    {
        RemoveAllEventRunnable removeAllEvent = new RemoveAllEventRunnable(target);
        m_EventHandler.post(removeAllEvent);
    }

    /**
     * A function that calls {@code handleTask} on each listener in the list acquired from the
     * hashtable and passes it the fired event, then disposes of the processed event by executing the
     * forced {@code dispose()} function.
     * 
     * @param event The event to be fired.
     */
    public void dispatchEvent(Event event)
    {
        if (event == null)
            return;
        // Dispatch runs synchronously on the caller's thread while holding the table lock. Posted
        // add and remove tasks wait until every listener has returned. Because listeners that add
        // or remove only post tasks, the list is not modified during this loop.
        synchronized (m_EventListenerTable)
        {
            IEventKey eventKey = event.getKey();
            if (m_EventListenerTable.containsKey(eventKey))
            {
                ArrayList<IEventListener> listeners = m_EventListenerTable.get(eventKey);
                if (listeners != null)
                {
                    for (IEventListener listener : listeners)
                    {
                        // A null target passed to addEventListener is stored, and it is skipped
                        // here.
                        if (listener != null)
                            listener.handleTask(event);
                    }
                    // dispose() runs only when a listener list exists for the key. Events whose
                    // key was never registered are not disposed.
                    event.dispose();
                }
            }
        }
    }

    /**
     * A runnable class that adds new listeners to the static event hub.
     */
    private final class AddEventRunnable implements Runnable
    {
        // The key defining the event this runnable will add a listen for.
        private IEventKey		m_Key		= null;
        // The listener of the event this runnable will register.
        private IEventListener	m_Target	= null;

        /**
         * A parameterized constructor that assigns the needed key and listener to this runnable.
         * 
         * @param key The event key this runnable will add a listener for.
         * @param target The actual event listener to register.
         */
        public AddEventRunnable(IEventKey key, IEventListener target)
        {
            m_Key = key;
            m_Target = target;
        }

        public void run()
        {
            synchronized (m_EventListenerTable)
            {
                ArrayList<IEventListener> listeners = null;
                if (m_EventListenerTable.containsKey(m_Key))
                    listeners = m_EventListenerTable.get(m_Key);
                else
                {
                    listeners = new ArrayList<IEventListener>();
                    // Lists are never taken out of the table. A key whose listeners were all
                    // removed keeps an empty list, so its events are still disposed.
                    m_EventListenerTable.put(m_Key, listeners);
                }
                // Duplicates are not checked. A listener added twice is notified twice per event,
                // and a single remove drops only one copy.
                listeners.add(m_Target);
            }
        }
    }

    /**
     * A runnable class that removes a listener for a given key from the static event hub.
     */
    private final class RemoveEventRunnable implements Runnable
    {
        // The key defining the event this runnable will remove its listener from.
        private IEventKey		m_Key		= null;
        // The listener of the event this runnable will remove.
        private IEventListener	m_Target	= null;

        /**
         * A parameterized constructor that assigns the needed key and listener to this runnable.
         * 
         * @param key The event key this runnable will remove a listener from.
         * @param target The actual event listener to remove.
         */
        public RemoveEventRunnable(IEventKey key, IEventListener target)
        {
            m_Key = key;
            m_Target = target;
        }

        public void run()
        {
            synchronized (m_EventListenerTable)
            {
                if (m_EventListenerTable.containsKey(m_Key))
                {
                    ArrayList<IEventListener> listeners = m_EventListenerTable.get(m_Key);
                    if (listeners != null)
                        listeners.remove(m_Target);
                }
            }
        }
    }

    /**
     * A runnable class that removes all listeners of a specific object from the static event hub.
     */
    private final class RemoveAllEventRunnable implements Runnable
    {
        // The listener of the event this runnable will remove.
        private IEventListener	m_Target	= null;

        /**
         * A parameterized constructor that assigns the needed listener to this runnable.
         * 
         * @param target The actual event listener to remove.
         */
        public RemoveAllEventRunnable(IEventListener target)
        {
            m_Target = target;
        }

        public void run()
        {
            synchronized (m_EventListenerTable)
            {
                // Only the lists are changed, never the keys, so this enumeration stays valid
                // while entries are removed.
                Enumeration<IEventKey> events = m_EventListenerTable.keys();
                while (events.hasMoreElements())
                {
                    IEventKey eventKey = events.nextElement();
                    if (m_EventListenerTable.containsKey(eventKey))
                    {
                        ArrayList<IEventListener> listeners = m_EventListenerTable.get(eventKey);
                        if (listeners != null)
                            listeners.remove(m_Target);
                    }
                }
            }
        }
    }
}
