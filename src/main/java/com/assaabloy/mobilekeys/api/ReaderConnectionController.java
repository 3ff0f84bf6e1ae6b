package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

/** Starts and stops the BLE scan for readers and the HCE service. */
public interface ReaderConnectionController {
    boolean isScanning();
    void startScanning();
    void stopScanning();
    void enableHce();
    void disableHce();
    ScanConfiguration getScanConfiguration();
}
