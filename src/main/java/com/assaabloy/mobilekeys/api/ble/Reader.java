package com.assaabloy.mobilekeys.api.ble;

/** A lock reader found by the scan. */
public interface Reader {
}
