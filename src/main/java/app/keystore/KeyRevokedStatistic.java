/*
 * Statistic of type KEY_REVOKED whose only numeric property is "Key count", fixed at -1. The
 * single-entry map is built once in the constructor and the same map is returned on every call.
 */
package app.keystore;

import java.util.Collections;
import java.util.Map;

public class KeyRevokedStatistic extends ParameterMap {

    public static final String KEY_COUNT_LABEL = "Key count";

    private final Map<String, ? extends Number> numericProperties;

    public KeyRevokedStatistic() {
        super(AnalyticsEvent.EventType.KEY_REVOKED);
        numericProperties = createCounts();
    }

    @Override
    public Map<String, ? extends Number> getNumericProperties() {
        return numericProperties;
    }

    private Map<String, ? extends Number> createCounts() {
        return Collections.singletonMap(KEY_COUNT_LABEL, -1);
    }

}
