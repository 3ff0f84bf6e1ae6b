package com.zenravel.client.android.mobyk.enums;

/** Analytics providers a tracker can use. */
public enum TrackerProvider {
    GOOGLE_ANALYTICS
}
