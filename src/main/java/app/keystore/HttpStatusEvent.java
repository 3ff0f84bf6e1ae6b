/*
 * Packages an HTTP status code and a status value as a SETUP_CDM analytics event, stored as two
 * key/value entries passed to ParameterMap.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap;

public class HttpStatusEvent extends ParameterMap {

    private static final String STATUS_KEY = "Status";
    private static final String HTTP_STATUS_KEY = "HTTP status";

    public HttpStatusEvent(int httpStatus, InternalErrorCode status) {
        super(AnalyticsEvent.EventType.SETUP_CDM,
                new AbstractMap.SimpleEntry<>(HTTP_STATUS_KEY, httpStatus),
                new AbstractMap.SimpleEntry<>(STATUS_KEY, status.name()));
    }

    /**
     * With no error code given, the "Status" entry holds the integer 0 instead of an enum name.
     */
    public HttpStatusEvent(int httpStatus) {
        super(AnalyticsEvent.EventType.SETUP_CDM,
                new AbstractMap.SimpleEntry<>(HTTP_STATUS_KEY, httpStatus),
                new AbstractMap.SimpleEntry<>(STATUS_KEY, 0));
    }
}
