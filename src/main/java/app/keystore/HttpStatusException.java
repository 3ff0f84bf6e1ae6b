/*
 * Turns a status code into an event type and records the HTTP status and a status value as two
 * named entries for the parent map.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap;

public class HttpStatusException extends ParameterMap {

    private static final int statusKeyIndex = 2;
    private static final String statusKey = "Status";
    private static final String httpStatusKey = "HTTP status";

    public HttpStatusException(int httpStatusCode, int statusCode, InternalErrorCode errorCode) {
        super(toAdfStatus(statusCode), new AbstractMap.SimpleEntry<>(httpStatusKey, httpStatusCode), new AbstractMap.SimpleEntry<>(statusKey, errorCode.name()));
    }


    /**
     * Without an error code, the "Status" entry holds 0 instead of an error code name.
     */
    public HttpStatusException(int httpStatusCode, int statusCode) {
        super(toAdfStatus(statusCode), new AbstractMap.SimpleEntry<>(httpStatusKey, httpStatusCode), new AbstractMap.SimpleEntry<>(statusKey, 0));
    }


    /**
     * Codes above 2 map to SETUP_AKE_OVERFLOW; others are looked up by name, so statusCode 1 gives
     * "SETUP_AKE_1".
     */
    private static EventType toAdfStatus(int statusCode) {
        return statusCode > statusKeyIndex ? EventType.SETUP_AKE_OVERFLOW : EventType.fromName("SETUP_AKE_" + statusCode);
    }

}
