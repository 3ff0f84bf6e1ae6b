package app.keystore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application-wide bus. Every access to the subscriber map synchronizes on the map, and delivery
 * always happens on the main looper, whichever thread posts.
 */
public class EventBus {
    private static final Logger logger = LoggerFactory.getLogger(EventBus.class);

    private static final Object lock    = new Object();
    private static EventBus instance;

    public interface Subscriber {
        void onEvent(Object event);
    }

    /**
     * Static, so it is shared by every instance. Always guard it with synchronized (subscribers).
     */
    private static final Map<Class<?>, Set<Subscriber>> subscribers = new HashMap<>();
    private final Handler handler;

    private static class EventMessage {
        public Object event;
        public Class<?> eventType;
    }

    /**
     * Creates the bus with a {@link android.os.Handler} that delivers events on the main thread.
     *
     * @param context application context used to resolve the main application thread
     */
    private EventBus(final Context context) {
        // Bound to the main looper, so onEvent runs on the main thread even when post is called
        // from a background thread.
        this.handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages that reached no subscriber fall through to the default Handler
                // handling.
                if (!dispatch(EventBus.this, (EventMessage) msg.obj)) {
                    super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * Delivers a message through the given bus.
     *
     * @param eventBus      the currently active instance
     * @param eventMessage  message that needs dispatching
     * @return              whether the message was delivered to any subscriber
     */
    public static boolean dispatch(EventBus eventBus, EventMessage eventMessage) {
        return eventBus.deliverEvent(eventMessage);
    }

    /**
     * Retrieves or creates the application-wide instance
     *
     * @param context   application context to be used for resolving the main thread
     * @return          initialized bus
     */
    public static EventBus getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                // Keeps only the application context, so the long-lived singleton does not hold on
                // to the caller's context.
                instance = new EventBus(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Sends message to the handler to be delivered in the main thread if we have any active subscribers at that
     * time. Otherwise the event is dropped.
     *
     * @param event Event to be delivered.
     * @param eventType type the event is delivered under.
     */
    public void post(Object event, Class<?> eventType) {
        // Subscribers are checked at post time. If they unregister before the message is handled,
        // deliverEvent finds no set and the event is silently lost.
        synchronized (subscribers) {
            Set<Subscriber> subscriberSet = subscribers.get(eventType);
            // Only queue the event when someone listens for this type
            if (subscriberSet != null) {
                EventMessage message = new EventMessage();
                message.event = event;
                message.eventType = eventType;
                Message msg = handler.obtainMessage(0, message);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Adds receiver to the list of subscribers
     *
     * @param receiver  subscriber to be notified of events
     * @param eventType which events this receiver should be called for
     */
    public void register(Subscriber receiver, Class<?> eventType) {
        synchronized (subscribers) {
            logger.debug("Registered receiver {}", receiver);
            Set<Subscriber> subscriberSet = subscribers.get(eventType);
            if (subscriberSet == null) {
                subscriberSet = new HashSet<>();
                subscribers.put(eventType, subscriberSet);
            }
            // A set, so registering the same receiver twice for a type has no effect, and one
            // unregister removes it.
            subscriberSet.add(receiver);
        }
    }

    /**
     * Remove subscriber from the set of listeners, also clean up empty sets in the internal map
     *
     * @param receiver  subscriber to be removed
     * @param eventType which events this subscriber should be removed from
     */
    public void unregister(Subscriber receiver, Class<?> eventType) {
        synchronized (subscribers) {
            logger.debug("Unregistered receiver {}", receiver);
            Set<Subscriber> subscriberSet = subscribers.get(eventType);
            if (subscriberSet != null) {
                subscriberSet.remove(receiver);
                // Drop empty sets from the internal map
                if (subscriberSet.isEmpty()) {
                    // Removing empty sets keeps a null lookup meaning "no listeners", which post
                    // relies on.
                    subscribers.remove(eventType);
                }
            }
        }
    }

    /**
     * Delivers incoming messages to all active listeners
     *
     * @param eventMessage  message to be delivered
     * @return              true/false depending on if there was any actual delivery
     */
    private boolean deliverEvent(EventMessage eventMessage) {
        // Callbacks run while the lock is held, so other threads calling post, register or
        // unregister wait until every onEvent returns.
        synchronized (subscribers) {
            boolean delivered = false;
            Set<Subscriber> subscriberSet = subscribers.get(eventMessage.eventType);
            if (subscriberSet != null && !subscriberSet.isEmpty()) {
                logger.trace("Sending callback {} to {} receivers",eventMessage.eventType.getSimpleName(), subscribers.size());
                for (Subscriber receiver : new HashSet<>(subscriberSet)) {
                    // Set inside the loop, so it stays false unless at least one receiver was
                    // actually called.
                    delivered = true;
                    receiver.onEvent(eventMessage.event);
                }
            }
            return delivered;
        }
    }
}
