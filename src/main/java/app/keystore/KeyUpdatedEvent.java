/*
 * Analytics parameter map for a KEY_UPDATED event that carries no entries.
 */
package app.keystore;

public class KeyUpdatedEvent extends ParameterMap {
    public KeyUpdatedEvent() {
        super(AnalyticsEvent.EventType.KEY_UPDATED);
    }

}
