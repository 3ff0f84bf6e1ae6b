// Stand-in for Mixpanel's Android SDK (com.mixpanel.android:mixpanel-android, not served by Maven
// Central): only the members app.keystore.MixpanelTracker calls. With no Mixpanel service to reach,
// it keeps the identity, super properties and people properties of each project token and writes
// each tracked event (its properties over the super properties) to the log under the tag "Mixpanel".
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();

    private final String token;
    private final Map<String, Object> superProperties = new HashMap<>();
    private final Map<String, Long> eventStarts = new HashMap<>();
    private final People people = new People();
    private String distinctId;

    private MixpanelAPI(String token) {
        this.token = token;
    }

    /** One instance per project token. */
    public static MixpanelAPI getInstance(Context context, String token) {
        synchronized (INSTANCES) {
            MixpanelAPI api = INSTANCES.get(token);
            if (api == null) {
                api = new MixpanelAPI(token);
                INSTANCES.put(token, api);
            }
            return api;
        }
    }

    public void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public People getPeople() {
        return people;
    }

    public void registerSuperPropertiesMap(Map<String, Object> properties) {
        superProperties.putAll(properties);
    }

    /** Starts the timer of an event; its next track carries the elapsed seconds as "$duration". */
    public void timeEvent(String eventName) {
        eventStarts.put(eventName, System.currentTimeMillis());
    }

    public void trackMap(String eventName, Map<String, Object> properties) {
        Map<String, Object> event = new HashMap<>(superProperties);
        if (properties != null) {
            event.putAll(properties);
        }
        Long start = eventStarts.remove(eventName);
        if (start != null) {
            event.put("$duration", (System.currentTimeMillis() - start) / 1000.0);
        }
        event.put("distinct_id", distinctId);
        Log.i("Mixpanel", token + " track " + eventName + " " + event);
    }

    /** The profile of the identified user. */
    public class People {
        private final Map<String, Object> properties = new HashMap<>();
        private String distinctId;

        public void identify(String distinctId) {
            this.distinctId = distinctId;
        }

        public void set(String property, Object value) {
            properties.put(property, value);
        }

        public void increment(Map<String, ? extends Number> increments) {
            for (Map.Entry<String, ? extends Number> entry : increments.entrySet()) {
                Object current = properties.get(entry.getKey());
                double base = current instanceof Number ? ((Number) current).doubleValue() : 0;
                properties.put(entry.getKey(), base + entry.getValue().doubleValue());
            }
        }
    }
}
