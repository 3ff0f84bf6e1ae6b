/*
 * Mobile device states, read from JSON strings.
 */
package com.telnodex.ana.model.enums;

import com.google.gson.annotations.SerializedName;

public enum MobileStatus {

    NONE,
    @SerializedName("PENDING_FOR_ACTIVATION")
    PENDING_FOR_ACTIVATION,
    @SerializedName("ACTIVATED")
    ACTIVATED,
    /**
     * The JSON value ENDPOINT_TERMINATED is read into the constant EXPIRED, and EXPIRED is written
     * back as ENDPOINT_TERMINATED.
     */
    @SerializedName("ENDPOINT_TERMINATED")
    EXPIRED,
    @SerializedName("DEACTIVATED")
    DEACTIVATED
}
