package app.keystore;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

/** What a BLE scanner scans for, taken from the SDK's ScanConfiguration. */
public interface ScanOptions {
    /** Service UUIDs of the lock service codes, by code; empty means no service UUID filter. */
    Map<Integer, UuidPair> lockServiceCodeUuids();

    /** A filter builder of the configuration's own, or null. */
    ScanFilter.Builder scanFilterBuilder();

    /** Scan settings of the configuration's own, or null to derive them from scanMode. */
    ScanSettings scanSettings();

    ScanMode scanMode();
}
