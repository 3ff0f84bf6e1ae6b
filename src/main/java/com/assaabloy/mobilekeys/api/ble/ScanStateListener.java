package com.assaabloy.mobilekeys.api.ble;

/** Told when the reader scan starts and stops. */
public interface ScanStateListener {
    void onScanningStarted();
    void onScanningStopped();
}
