package com.assaabloy.mobilekeys.api.ble;

/** Outcome of an opening at a reader. */
public enum OpeningStatus {
    SUCCESS,
    TIMED_OUT,
    OUT_OF_RANGE,
    READER_FAILURE,
    BLUETOOTH_COMMUNICATION_FAILED,
    DEVICE_NOT_IN_RANGE,
    MISSING_KEY
}
