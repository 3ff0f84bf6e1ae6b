/*
 * Reservation states, mapped from the JSON strings InHouse and Booked.
 */
package com.telnodex.ana.model.enums;

import com.google.gson.annotations.SerializedName;

public enum ReservationStatus {
    @SerializedName("InHouse") IN_HOUSE,
    @SerializedName("Booked") BOOKED
}
