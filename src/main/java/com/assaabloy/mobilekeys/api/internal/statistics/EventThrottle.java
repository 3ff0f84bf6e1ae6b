package com.assaabloy.mobilekeys.api.internal.statistics;

import java.util.Set;

/**
 * The analytics events the statistics server lets the SDK send, by label; read from the server's
 * JSON {"events":[...]} or from the stored set.
 */
public class EventThrottle {
    private Set<String> events;

    public EventThrottle(Set<String> events) {
        this.events = events;
    }

    public Set<String> getEvents() {
        return events;
    }
}
