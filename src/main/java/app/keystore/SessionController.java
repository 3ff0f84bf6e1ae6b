package app.keystore;

/**
 * The timers of one BLE session, run on the session's TaskExecutor. Each timer reports its
 * MessageType and interval to the listener when it runs out:
 * CONNECTION from the channel being ready until the first packet passes, DISCONNECTION as the
 * idle time allowed between packets, APDU while an APDU is being exchanged, FRAGMENT while the
 * rest of an incoming APDU is awaited. A timeout of zero or less leaves its timer off.
 */
public class SessionController {

    public interface TimeoutListener<T> {
        void onTimeout(T type, long interval);
    }

    private TaskExecutor scheduler;
    private TimeoutListener<MessageType> listener;
    private final Timer connectionTimer = new Timer(MessageType.CONNECTION);
    private final Timer idleTimer = new Timer(MessageType.DISCONNECTION);
    private final Timer apduTimer = new Timer(MessageType.APDU);
    private final Timer fragmentTimer = new Timer(MessageType.FRAGMENT);

    public void start(TaskExecutor scheduler, TimeoutListener<MessageType> listener,
                      int connectionTimeout, int disconnectionTimeout, int apduTimeout,
                      int fragmentTimeout) {
        cancelTimers();
        this.scheduler = scheduler;
        this.listener = listener;
        connectionTimer.interval = connectionTimeout;
        idleTimer.interval = disconnectionTimeout;
        apduTimer.interval = apduTimeout;
        fragmentTimer.interval = fragmentTimeout;
    }

    public void onChannelReady() {
        connectionTimer.start();
    }

    public void onPacketRequested() {
        onActivity();
    }

    public void onPacketArrived() {
        onActivity();
    }

    private void onActivity() {
        connectionTimer.stop();
        idleTimer.start();
    }

    public void startApduTimer() {
        apduTimer.start();
    }

    public void stopApduTimer() {
        apduTimer.stop();
    }

    public void startFragmentTimer() {
        fragmentTimer.start();
    }

    public void stopFragmentTimer() {
        fragmentTimer.stop();
    }

    public void cancelTimers() {
        connectionTimer.stop();
        idleTimer.stop();
        apduTimer.stop();
        fragmentTimer.stop();
    }

    public void reset() {
        cancelTimers();
        scheduler = null;
        listener = null;
    }

    private final class Timer implements Runnable {
        private final MessageType type;
        private long interval;

        Timer(MessageType type) {
            this.type = type;
        }

        /** Starts the timer again from now. */
        void start() {
            if (scheduler != null && interval > 0) {
                scheduler.cancel(this);
                scheduler.postDelayed(this, interval);
            }
        }

        void stop() {
            if (scheduler != null) {
                scheduler.cancel(this);
            }
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onTimeout(type, interval);
            }
        }
    }
}
