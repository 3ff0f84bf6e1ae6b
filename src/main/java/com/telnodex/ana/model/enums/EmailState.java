/*
 * Email address states, which Gson reads and writes as the capitalized strings Pending, Confirmed
 * and Blocked.
 */
package com.telnodex.ana.model.enums;

import com.google.gson.annotations.SerializedName;

public enum EmailState {

    @SerializedName("Pending") PENDING,
    @SerializedName("Confirmed") CONFIRMED,
    @SerializedName("Blocked") BLOCKED
}
