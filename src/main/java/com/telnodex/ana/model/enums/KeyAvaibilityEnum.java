/*
 * Whether a reservation can get a mobile key, mapped from the JSON strings NotSupported, NotReady
 * and Available.
 */
package com.telnodex.ana.model.enums;

import com.google.gson.annotations.SerializedName;

public enum KeyAvaibilityEnum {
    @SerializedName("NotSupported") NOT_SUPPORTED,
    @SerializedName("NotReady") NOT_READY,
    @SerializedName("Available") AVAILABLE
}
