package com.assaabloy.mobilekeys.api.ble;

/** Whether the phone is coming nearer a reader, going away from it, or neither. */
public enum Movement {
    STATIC,
    TOWARDS,
    AWAY
}
