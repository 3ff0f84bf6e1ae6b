/*
 * An AnalyticsEvent that keeps its type plus string-keyed properties in a HashMap and reports no
 * numeric properties.
 */
package app.keystore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * AnalyticsEvent implementation using an underlying map.
 */
public class ParameterMap implements AnalyticsEvent {
    private final Map<String, Object> params = new HashMap<>();
    private final EventType eventType;

    @SafeVarargs
    public ParameterMap(EventType eventType,
                        Map.Entry<String, Object>... properties) {
        this.eventType = eventType;
        // A null varargs array leaves the map empty; with duplicate keys, the later entry wins.
        if (properties != null) {
            for (Map.Entry<String, Object> entry : properties) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public ParameterMap(EventType eventType) {
        this.eventType = eventType;
    }

    @Override
    public EventType getType() {
        return eventType;
    }

    @Override
    public Map<String, Object> getProperties() {
        // Returns the live map, so a caller's changes are seen by later callers.
        return params;
    }

    @Override
    public Map<String, ? extends Number> getNumericProperties() {
        // Always empty, even when stored values are numbers.
        return Collections.emptyMap();
    }
}
