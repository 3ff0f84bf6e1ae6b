package com.assaabloy.mobilekeys.api.ble;

/** Trade-off of the BLE scan between battery and latency. */
public enum ScanMode {
    OPTIMIZE_POWER_CONSUMPTION,
    OPTIMIZE_PERFORMANCE
}
