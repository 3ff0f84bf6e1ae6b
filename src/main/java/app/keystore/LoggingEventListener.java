/*
 * Implements SecureElementHandler by writing each callback to the SLF4J debug log and doing
 * nothing else, so events are only recorded.
 */
package app.keystore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** SDK event handler that writes the events to the log. */
public class LoggingEventListener implements SecureElementHandler {
    private static final Logger LOG = LoggerFactory.getLogger(LoggingEventListener.class);

    @Override
    public void onMessage(String message) {
        LOG.debug(message);
    }

    @Override
    public void onReset() {
        LOG.debug("reset");
    }

    @Override
    public void onStateChange(AnalyticsEvent event) {
        LOG.debug("event {}", event.getType());
    }

    @Override
    public void onPhaseChange(AnalyticsEvent.EventType phase) {
        LOG.debug("phase {}", phase);
    }

    @Override
    public void onProgress(String message, int progress) {
        // Message then percent, e.g. "Loading" with progress 40 logs "Loading 40%".
        LOG.debug("{} {}%", message, progress);
    }
}
