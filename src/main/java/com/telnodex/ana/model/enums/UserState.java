/*
 * User account states, mapped from the JSON strings ENABLE and DISABLE.
 */
package com.telnodex.ana.model.enums;

import com.google.gson.annotations.SerializedName;

public enum UserState {

    @SerializedName("ENABLE") ENABLE,
    @SerializedName("DISABLE") DISABLE
}
