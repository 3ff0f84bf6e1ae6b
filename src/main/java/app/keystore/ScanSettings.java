/*
 * Read-only set of BLE scan parameters: allowed opening types, service and device identifiers,
 * interval and window timing, batching, duplicates, RSSI filtering, retry, timeout and result
 * limits, plus labels.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

import java.util.Set;

public interface ScanSettings {
    Set<OpeningType> getAllowedOpeningTypes();

    String getServiceUuid();

    String getDeviceName();

    String getScanKey();

    long getScanIntervalMillis();

    int getScanWindowMillis();

    int getBatchSize();

    boolean isReportDuplicates();

    String getTriggerName();

    int getRetryCount();

    boolean isLowPowerEnabled();

    int getMaxAdvertisers();

    int getRssiThreshold();

    boolean isFilterEnabled();

    int getTimeoutSeconds();

    int getMaxResults();

    String getDeviceModel();

    int getPriority();

    String getLabel();

    boolean isEnabled();
}
