/*
 * Mobile key lifecycle states, each mapped from a capitalized JSON string such as Issued or
 * Delivered.
 */
package com.telnodex.ana.model.enums;

import com.google.gson.annotations.SerializedName;

public enum KeyStatusEnum {
    @SerializedName("None") NONE,
    @SerializedName("Failed") FAILED,
    @SerializedName("Issued") ISSUED,
    @SerializedName("Requested") REQUESTED,
    @SerializedName("Expired") EXPIRED,
    /**
     * This constant is spelled Revoking, unlike the upper-case constants around it, so code must
     * use that exact name.
     */
    @SerializedName("Revoking") Revoking,
    @SerializedName("Delivered") DELIVERED;
}
