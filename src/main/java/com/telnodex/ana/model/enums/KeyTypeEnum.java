/*
 * Mobile key types, mapped from the JSON strings Joiner and New.
 */
package com.telnodex.ana.model.enums;

import com.google.gson.annotations.SerializedName;

public enum KeyTypeEnum {
    @SerializedName("Joiner") JOINER,
    @SerializedName("New") NEW;
}
