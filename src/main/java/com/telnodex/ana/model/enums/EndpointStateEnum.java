/*
 * Endpoint activation states, mapped from JSON strings identical to the constant names.
 */
package com.telnodex.ana.model.enums;

import com.google.gson.annotations.SerializedName;

public enum EndpointStateEnum {
    /**
     * Has no annotation, so Gson uses the constant name NONE as its JSON value.
     */
    NONE,
    @SerializedName("PENDING_FOR_ACTIVATION")
    PENDING_FOR_ACTIVATION,
    @SerializedName("ACTIVATED")
    ACTIVATED,
    @SerializedName("DEACTIVATED")
    DEACTIVATED;
}
