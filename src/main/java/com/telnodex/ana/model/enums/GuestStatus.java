/*
 * Guest account states, read from JSON strings identical to the constant names.
 */
package com.telnodex.ana.model.enums;

import com.google.gson.annotations.SerializedName;

public enum GuestStatus {
    /**
     * Has no annotation, so it matches the JSON string NONE through its constant name.
     */
    NONE,
    @SerializedName("PENDING_FOR_ACTIVATION")
    PENDING_FOR_ACTIVATION,
    @SerializedName("ACTIVATED")
    ACTIVATED,
    @SerializedName("DEACTIVATED")
    DEACTIVATED
}
