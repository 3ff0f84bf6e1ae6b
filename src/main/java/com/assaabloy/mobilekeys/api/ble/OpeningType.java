package com.assaabloy.mobilekeys.api.ble;

/** How an opening was started. */
public enum OpeningType {
    PROXIMITY,
    MOTION,
    SEAMLESS,
    APPLICATION_SPECIFIC,
    UNKNOWN
}
