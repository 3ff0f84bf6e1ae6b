/*
 * Drives Bluetooth LE scanning on API 21 and later for AbstractScanner. startBleScan builds one
 * service-UUID filter for each pair the listener reports and picks a scan mode from the listener's
 * preference and the readersInRange flag. It then replaces any running platform scan with a fresh
 * ScanResultCallback. Each result becomes a ReaderAdvertisement on the task executor, with a TX
 * power value derived from the measured RSSI through rssiToDistanceMap, and goes to
 * dispatchScanResult. onScanConfigured and onScanPermissionChanged flip readersInRange and
 * restart; a platform scan failure also restarts.
 */
package app.keystore;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopScanner extends AbstractScanner implements Scanner {
    private static final Logger log = LoggerFactory.getLogger(LollipopScanner.class);
    private static final NavigableMap<Integer, Integer> rssiToDistanceMap = new TreeMap<>();
    private static final Comparator<ScanResult> rssiComparator = new RssiComparator();

    // Lower RSSI bound of each band, mapped to the value added to the measured RSSI
    static {
        rssiToDistanceMap.put(-43, 10);
        rssiToDistanceMap.put(-46, 9);
        rssiToDistanceMap.put(-49, 8);
        rssiToDistanceMap.put(-52, 7);
        rssiToDistanceMap.put(-55, 6);
        rssiToDistanceMap.put(-58, 5);
        rssiToDistanceMap.put(-61, 4);
        rssiToDistanceMap.put(-64, 3);
        rssiToDistanceMap.put(-67, 2);
        rssiToDistanceMap.put(-70, 1);
        rssiToDistanceMap.put(Integer.MIN_VALUE, 0);
    }

    /**
     * Only matters under OPTIMIZE_POWER_CONSUMPTION, where true selects balanced mode instead of
     * low power.
     */
    private boolean readersInRange = false;
    /**
     * Non-null while a scan started here may still be running; stopScan needs this exact instance.
     */
    private ScanCallback scanCallback;
    /**
     * Mode resolved at the last successful start, compared by startBleScan to skip a restart that
     * would change nothing.
     */
    private int currentScanMode; // one of ScanSettings.SCAN_MODE_*

    public LollipopScanner(
            Context context, TaskExecutor taskExecutor, ScanListener scanListener, ScanOptions options) {
        super(context, taskExecutor, scanListener, options);
    }

    /**
     * lowerEntry returns the greatest key strictly below the reading, so a reading that sits
     * exactly on a bound falls into the band beneath. For example, -45 and -43 both map through
     * key -46 to 9, and -42 maps to 10. Readings of -70 and below reach the Integer.MIN_VALUE key
     * and give 0.
     */
    public static int rssiToDistance(int rssi) {
        return rssiToDistanceMap.lowerEntry(rssi).getValue();
    }

    @Override
    public boolean canScan() {
        // Starting is only allowed when Bluetooth is on and no scan is already active.
        return isBluetoothEnabled() && !isScanActive();
    }

    @Override
    public void releaseResources() {
        doStopScan();
    }

    @Override
    public void stopBleScan() {
        doStopScan();
    }

    @Override
    public boolean doStopScan() throws SecurityException {
        log.debug("doStopScan()");
        // With no callback held there is nothing to stop. If the platform scanner can't be
        // obtained, the callback is kept so a later call can still stop that scan; the method
        // returns true either way.
        if (scanCallback != null) {
            BluetoothLeScanner scanner = requireLeScanner();
            if (scanner != null) {
                scanner.stopScan(scanCallback);
                scanCallback = null;
            } else {
                log.warn("Getting the BluetoothLeScanner instance failed");
            }
        }
        return true;
    }

    @Override
    public boolean startBleScan() {
        boolean success = false;
        try {
            int scanMode = resolveScanMode(readersInRange);
            // Skipping leaves success false, so the caller gets false even though a scan in the
            // wanted mode is running.
            if (isScanActive() && scanMode == currentScanMode) {
                // already running in desired mode
                log.warn("Ignore startDelayed scan, already scanning in this mode, {}", currentScanMode);
            } else {
                // Unlike requireLeScanner, this tolerates a missing adapter; a null scanner leaves
                // success false and starts nothing.
                BluetoothLeScanner scanner = getScannerOrNull();
                if (scanner != null) {
                    List<ScanFilter> filters = new ArrayList<>();
                    Map<Integer, UuidPair> uuids = scanListener.lockServiceCodeUuids();
                    log.debug("Starting with service codes {} in mode {}", uuids.keySet(), scanMode);
                    ScanFilter.Builder scanFilterBuilder = scanListener.scanFilterBuilder();
                    if (scanFilterBuilder == null) {
                        scanFilterBuilder = new ScanFilter.Builder();
                    } else {
                        log.warn("Using ScanFilter.Builder from ScanConfiguration");
                    }
                    // The same builder is reused for every filter, so each one also keeps anything
                    // else set on a listener-supplied builder; only the service UUID changes
                    // between builds.
                    for (UuidPair pair : uuids.values()) {
                        ScanFilter filter = scanFilterBuilder
                                .setServiceUuid(new ParcelUuid(pair.getServiceUuid()))
                                .build();
                        filters.add(filter);
                    }
                    // Settings supplied by the listener take precedence and the resolved scanMode
                    // is not applied to the scan, but it is still recorded in currentScanMode
                    // below.
                    ScanSettings scanSettings = scanListener.scanSettings();
                    if (scanSettings == null) {
                        ScanSettings.Builder builder = createSettingsBuilder(scanMode);
                        scanSettings = builder.build();
                    } else {
                        log.warn("Using ScanSettings from ScanConfiguration. " +
                                "ScanMode from ScanConfiguration is ignored.");
                    }
                    doStopScan(); // drops any earlier platform scan callback before the new one is set
                    scanCallback = new ScanResultCallback();
                    scanner.startScan(filters, scanSettings, scanCallback);
                    currentScanMode = scanMode;
                    success = true;
                }
            }
        } catch (SecurityException e) {
            // Both handlers turn any failure, including the UnsupportedOperationException from
            // resolveScanMode, into a false return.
            log.warn("Failed to startDelayed scanning, {}", e.getMessage());
            success = false;
        } catch (Exception e) {
            log.warn("Failed to startDelayed scanning, {}", e.getMessage());
            success = false;
        }

        return success;
    }

    @Override
    public void onScanPermissionChanged() {
        log.debug("Readers in range, adjusting scan mode");
        // Switches to the out-of-range mode and restarts so it takes effect; onScanConfigured does
        // the reverse.
        readersInRange = false;
        restartScan();
    }

    @Override
    public void onScanConfigured() {
        log.debug("Readers in range, adjusting scan mode");
        readersInRange = true;
        restartScan();
    }

    public boolean getReadersInRange() {
        return readersInRange;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BluetoothLeScanner getScannerOrNull() {
        BluetoothLeScanner scannerOrNull = null;

        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter != null) {
            scannerOrNull = bluetoothAdapter.getBluetoothLeScanner();
        }
        return scannerOrNull;
    }

    public int getCurrentScanMode() {
        return currentScanMode;
    }

    /**
     * Assumes getBluetoothAdapter() is non-null, unlike getScannerOrNull, which checks.
     */
    public BluetoothLeScanner requireLeScanner() {
        return getBluetoothAdapter().getBluetoothLeScanner();
    }

    public ScanSettings.Builder createSettingsBuilder(int scanMode) {
        // A report delay of 0 makes the platform deliver each result through onScanResult as it
        // arrives rather than in batches.
        ScanSettings.Builder builder = new ScanSettings.Builder()
                .setScanMode(scanMode)
                .setReportDelay(0);

        return builder;
    }

    private int resolveScanMode(boolean readersInRange) {
        int scanMode;
        // OPTIMIZE_PERFORMANCE always means low latency, OPTIMIZE_POWER_CONSUMPTION means balanced
        // or low power depending on readersInRange, and any other value throws.
        switch (scanListener.scanMode()) {
            case OPTIMIZE_PERFORMANCE: {
                scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
                break;
            }
            case OPTIMIZE_POWER_CONSUMPTION: {
                scanMode = readersInRange
                        ? ScanSettings.SCAN_MODE_BALANCED
                        : ScanSettings.SCAN_MODE_LOW_POWER;
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unsupported scan mode");
            }
        }
        return scanMode;
    }

    private static final class RssiComparator implements Comparator<ScanResult> {
        @Override
        public int compare(ScanResult a, ScanResult b) {
            // Ascending by RSSI, weakest signal first; RSSI values are small enough that the
            // subtraction cannot overflow.
            return a.getRssi() - b.getRssi();
        }
    }

    private class ScanResultCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, final ScanResult scanResult) {
            // Both times are taken on the callback thread before the hand-off, so they mark when
            // the result arrived, not when the executor runs the task.
            final long timestamp = System.currentTimeMillis();
            final long elapsedRealtime = SystemClock.elapsedRealtime();

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        BluetoothDevice device = scanResult.getDevice();
                        int rssi = scanResult.getRssi();
                        int estimatedDistance = rssiToDistance(scanResult.getRssi());
                        // Adds the band value to the reading: -60 falls in the -61 band, giving 4
                        // and a txPower of -56.
                        int txPower = rssi + estimatedDistance;
                        ReaderAdvertisement advertisement = ReaderAdvertisement.fromScan(
                                device.getAddress(), txPower, scanResult.getScanRecord().getBytes(),
                                timestamp, elapsedRealtime);
                        // Only SecurityException is caught here; any other exception from parsing
                        // or dispatch propagates to the executor.
                        deliverScanResult(LollipopScanner.this, advertisement);
                        advertisement.deliver();
                    } catch (SecurityException e) {
                        LollipopScanner.log.warn("Failed to handle scan result: exception {}", e.getMessage());
                    }
                }
            };

            getTaskExecutor(LollipopScanner.this).execute(task);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            log.debug("Processing {} batched scan results", results.size());
            // The in-place sort queues tasks weakest result first, and every result in the batch
            // shares one pair of timestamps.
            Collections.sort(results, getRssiComparator());
            final long timestamp = System.currentTimeMillis();
            final long elapsedRealtime = SystemClock.elapsedRealtime();

            for (final ScanResult scanResult : results) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BluetoothDevice device = scanResult.getDevice();
                            int rssi = scanResult.getRssi();
                            int estimatedDistance = rssiToDistance(scanResult.getRssi());
                            int txPower = rssi + estimatedDistance;
                            ReaderAdvertisement advertisement = ReaderAdvertisement.fromScan(
                                    device.getAddress(), txPower, scanResult.getScanRecord().getBytes(),
                                    timestamp, elapsedRealtime);
                            handleScanResult(LollipopScanner.this, advertisement);
                            advertisement.deliver();
                        } catch (SecurityException e) {
                            LollipopScanner.log.warn("Failed to handle scan result: exception {}", e.getMessage());
                        }
                    }
                };

                getCallbackExecutor(LollipopScanner.this).execute(task);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            log.error("Failed to startDelayed BLE scanning, error code: {}", errorCode);
            // Any platform scan failure leads to a restart instead of a report to the listener.
            restartScan();
        }
    }

    public static Logger getLogger() {
        return log;
    }

    public static Comparator getRssiComparator() {
        return rssiComparator;
    }

    /**
     * getCallbackExecutor and getTaskExecutor both return the scanner's taskExecutor, and
     * handleScanResult and deliverScanResult both forward to dispatchScanResult, so the members of
     * each pair are interchangeable.
     */
    public static TaskExecutor getCallbackExecutor(LollipopScanner lollipopScanner) {
        return lollipopScanner.taskExecutor;
    }

    public static void handleScanResult(LollipopScanner lollipopScanner, ReaderAdvertisement advertisement) {
        lollipopScanner.dispatchScanResult(advertisement);
    }

    public static void deliverScanResult(LollipopScanner lollipopScanner, ReaderAdvertisement advertisement) {
        lollipopScanner.dispatchScanResult(advertisement);
    }

    public static TaskExecutor getTaskExecutor(LollipopScanner lollipopScanner) {
        return lollipopScanner.taskExecutor;
    }
}
