/*
 * Analytics parameter map for a STARTED event with one entry, the key count stored under "Key
 * count".
 */
package app.keystore;

import java.util.AbstractMap;

public class KeyCountEvent extends ParameterMap {
    public static final String KEY_COUNT = "Key count";

    public KeyCountEvent(int keyCount) {
        super(AnalyticsEvent.EventType.STARTED, new AbstractMap.SimpleEntry<>(KEY_COUNT, keyCount));
    }
}
