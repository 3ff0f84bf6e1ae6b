/*
 * Runs legacy Bluetooth LE scans, available from API 18, only while the screen is on: a screen-on
 * broadcast schedules a scan at once and screen-off stops scanning. Each raw scan callback is
 * filtered by the service UUID parsed from its scan record against the listener's lock service
 * UUIDs. Matches go to the inherited scheduler, which wraps them as ReaderAdvertisement objects
 * and passes them to addScanCallback. The adapter scan is started in startBleScan and stopped in
 * canScan.
 */
package app.keystore;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.ble.util.ScreenOnOffReceiver;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(18)
public class ScreenAwareBleScanner extends AbstractScanner implements ScreenOnOffReceiver.ScreenOnOffListener {
    private static final Logger LOG = LoggerFactory.getLogger(ScreenAwareBleScanner.class);

    private final BluetoothAdapter.LeScanCallback scanCallback = new LeScanResultHandler();
    private final ScreenOnOffReceiver screenReceiver;


    public ScreenAwareBleScanner(Context context, TaskExecutor taskExecutor, ScanListener lockConfig,
                                 ScanOptions settings) {
        super(context, taskExecutor, lockConfig, settings);

        // Receiver for screen on/off events
        screenReceiver = new ScreenOnOffReceiver(this, context);
    }

    @Override
    public void startListening() {
        super.startListening();

        // Register listener, we need screen on to scan
        screenReceiver.unRegister();
        // Unregistering just before this keeps repeated startListening calls from stacking
        // registrations.
        screenReceiver.register();
    }

    @Override
    public void onScanConfigured() {
        /* intentionally nothing */
    }

    @Override
    public void onScanPermissionChanged() {
        /* intentionally nothing */
    }

    @Override
    public void onScreenOn() {
        // A delay of 0 requests a scan right away when the screen turns on.
        scheduleScan(0);
    }

    @Override
    public void onScreenOff() {
        stopScanning();
    }

    @Override
    public boolean canScan() {
        // Stops any LE scan running with this callback, then reports true in every case, even when
        // the adapter is missing or stopping throws.
        try {
            BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
            if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(scanCallback);
            } else {
                LOG.debug("Getting the BluetoothAdapter instance failed");
            }
        } catch (Exception e) {
            LOG.warn("Error trying to stop scanning", e);
        }
        return true;
    }

    @Override
    public void releaseResources() {
        screenReceiver.unRegister();
    }

    @Override
    public void stopBleScan() {
        // Only the screen receiver is released here; the adapter scan itself is stopped in
        // canScan.
        screenReceiver.unRegister();
    }

    @Override
    public boolean isReadyToScan() {
        if (isBluetoothEnabled() && isScreenOn() && !isScanActive()) {
            return true;
        }
        return false;
    }


    private void processLeScanResult(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        UUID preferredUuid = ScanRecordParser.extractServiceUuid(scanRecord);

        // Deliver the result once for every lock service whose UUID matches
        for (UuidPair serviceKey : scanListener.lockServiceCodeUuids().values()) {
            if (serviceKey.getServiceUuid().equals(preferredUuid)) {
                // Both clocks are read here on the callback thread, so the result carries the time
                // of reception even if the scheduled task runs later.
                final long timestamp = System.currentTimeMillis();
                final long elapsedRealtime = SystemClock.elapsedRealtime();

                class ScanResultDelivery implements Runnable {

                    @Override
                    public void run() {
                        try {
                            // A SecurityException while building or delivering the result is
                            // logged and that result is dropped.
                            ReaderAdvertisement scanResult = ReaderAdvertisement.create(device.getAddress(),
                                    rssi, scanRecord, timestamp, elapsedRealtime);
                            addScanCallback(scanResult);
                            scanResult.recycle();
                        } catch (SecurityException securityException) {
                            LOG.warn("Failed to handle scan result: exception {}",
                                    securityException.getMessage());
                        }
                    }
                }

                scheduler.submit(new ScanResultDelivery());
            }
        }
    }

    public class LeScanResultHandler implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            processLeScanResult(device, rssi, scanRecord);
        }
    }

    @Override
    public boolean startBleScan() throws SecurityException {

        boolean started = false;
        try {
            // A null adapter throws NullPointerException here, which the generic catch turns into
            // a false return like any other failure.
            started = getBluetoothAdapter().startLeScan(scanCallback);
        } catch (SecurityException securityException) {
            LOG.warn("Failed to startDelayed scanning", securityException.getMessage());
        } catch (Exception e) {
            LOG.warn("Failed to startDelayed scanning, {}", e.getMessage());
        }
        return started;
    }


    public boolean isScreenOn() {
        boolean screenOn;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // When the screen is reported off, a warning is logged and the false result keeps
        // isReadyToScan from allowing a scan.
        if (pm.isScreenOn()) {
            screenOn = true;
        } else {
            LOG.warn("Screen is off, do not startDelayed scan");
            screenOn = false;
        }
        return screenOn;
    }
}
