package com.zenravel.client.android.mobyk.enums;

/** Travel modes of a directions request; the value is the request's "mode" parameter. */
public enum TravelMode {
    DRIVING("driving");

    private final String value;

    TravelMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
