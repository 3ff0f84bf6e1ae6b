/*
 * Drives BLE scanning by posting two Runnables to a TaskExecutor. The start task calls
 * startBleScan only when isReadyToScan holds and stores the result in the shared scanning flag. It
 * then reports onScanStarted or re-posts itself after a delay. The stop task stops the platform
 * scan, clears the flag and reports onScanStopped. Bluetooth on and off events reach this class
 * only after startListening registers the receiver; they become a delayed scan or a stop.
 */
package app.keystore;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for BLE scanners: schedules the scan start and stop tasks and reacts to Bluetooth state changes.
 */
public abstract class BaseBleScanner implements BluetoothStateChangeReceiver.BluetoothStateChangedListener, ScannerLifecycle {
    private static final Logger LOG = LoggerFactory.getLogger(BaseBleScanner.class);
    /**
     * Base retry delay: a failed start is retried after 1000 ms, or after 10 × 1000 = 10000 ms
     * when BLE permission is missing.
     */
    public static final long SCAN_DELAY_MILLIS = 1000;
    public final Context context;
    private final BluetoothStateChangeReceiver stateReceiver;
    private final ScanListener scanResultHandler;
    /**
     * Only the start and stop tasks write this flag, through setScanning, so isScanActive reports
     * whichever task ran last.
     */
    private boolean scanning = false;
    public final ScanOptions scanListener;
    public final Runnable startScanTask;
    public final Runnable stopScanTask;
    public final TaskExecutor scheduler;

    public BaseBleScanner(Context context, TaskExecutor scheduler, ScanListener scanResultHandler, ScanOptions scanListener) {
        this.context = context;
        this.scheduler = scheduler;
        this.scanListener = scanListener;
        this.scanResultHandler = scanResultHandler;
        this.startScanTask = new ScanStartTask();
        this.stopScanTask = new ScanStopTask();
        // The receiver is created here but gets no state events until startListening registers it.
        stateReceiver = new BluetoothStateChangeReceiver(this, context);
    }

    private final class ScanStartTask implements Runnable {
        private ScanStartTask() {
        }

        @Override
        public void run() {
            // When not ready, the flag keeps its previous value, so a scan that is already running
            // is reported as started again.
            if (isReadyToScan()) {
                BaseBleScanner.getLogger().debug("BLE scan startDelayed");
                BaseBleScanner.setScanning(BaseBleScanner.this, startBleScan());
            }

            // Example: startBleScan returns false while permission is granted, so the task
            // re-posts itself after 1000 ms; this repeats until a start succeeds or stopScanning
            // cancels the task.
            if (BaseBleScanner.isScanning(BaseBleScanner.this)) {
                BaseBleScanner.getScanResultHandler(BaseBleScanner.this).onScanStarted();
            } else if (!BleSupportHelper.hasBlePermission(BaseBleScanner.this.context)) {
                BaseBleScanner.getLogger().warn("Insufficient BLE permissions, scheduling re-try!");
                BaseBleScanner.this.scheduleScan(10 * SCAN_DELAY_MILLIS);
            } else {
                BaseBleScanner.getLogger().trace("Starting BLE scan failed, scheduling re-try!");
                BaseBleScanner.this.scheduleScan(SCAN_DELAY_MILLIS);
            }

        }
    }

    private final class ScanStopTask implements Runnable {
        private ScanStopTask() {
        }

        @Override
        public void run() {
            // Errors are caught so that the flag is still cleared and onScanStopped still fires
            // when stopping throws.
            try {
                // A Scanner stops its platform scan through doStopScan; for the others canScan stops it.
                if (BaseBleScanner.this instanceof Scanner) {
                    ((Scanner) BaseBleScanner.this).doStopScan();
                } else {
                    BaseBleScanner.this.canScan();
                }
            } catch (Exception e) {
                BaseBleScanner.getLogger().error("Failed to stop BLE scan", e);
            }

            BaseBleScanner.setScanning(BaseBleScanner.this, false);
            BaseBleScanner.getScanResultHandler(BaseBleScanner.this).onScanStopped();
        }
    }

    public void startListening() {
        stateReceiver.register();
    }

    public void restartScan() {
        // stopScanning also cancels any pending start, so only the fresh zero-delay start remains
        // queued.
        stopScanning();
        scheduleScan(0);
    }

    public void scheduleScanNow() {
        scheduleScan(0);
    }

    public void scheduleScanDelayed() {
        scheduleScan(SCAN_DELAY_MILLIS);
    }

    public void stopScanning() {
        // Cancelling first keeps a queued retry from starting the scan again after the stop.
        scheduler.cancel(startScanTask);
        scheduler.post(stopScanTask);
    }

    public boolean isScanActive() {
        return scanning;
    }

    public abstract boolean startBleScan();

    public abstract void stopBleScan();

    @Override
    public abstract void onScanPermissionChanged();

    @Override
    public abstract void onScanConfigured();

    public abstract boolean canScan();

    public abstract boolean isReadyToScan();

    public abstract void releaseResources();

    public final void shutdown() {
        // Both shutdown and suspend unregister the receiver, so Bluetooth toggles no longer
        // reschedule scans; shutdown releases resources, while suspend only stops the scan.
        releaseResources();
        stateReceiver.unRegister();
        canScan();
    }

    public final void suspend() {
        stopBleScan();
        stateReceiver.unRegister();
        canScan();
    }

    public final void scheduleScan(long timeoutMillis) {
        // The same Runnable instance is posted each time, which lets
        // scheduler.cancel(startScanTask) remove it.
        scheduler.postDelayed(startScanTask, timeoutMillis);
    }

    public boolean isBluetoothEnabled() {
        return BleSupportHelper.isBleEnabled(context);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService("bluetooth");
        return bluetoothManager.getAdapter();
    }

    public void addScanCallback(ReaderAdvertisement readerAdvertisement) {
        // Each advertisement is forwarded directly to the result handler, with no filtering here.
        scanResultHandler.onScanResult(readerAdvertisement);
    }

    @Override
    public void onBluetoothEnabled() {
        LOG.debug("Bluetooth enabled");
        scheduleScanDelayed();
    }

    @Override
    public void onBluetoothDisabled() {
        LOG.info("Bluetooth disabled");
        stopScanning();
    }

    public static Logger getLogger() {
        return LOG;
    }

    /**
     * These static accessors give the inner task classes access to the private handler and flag.
     */
    public static ScanListener getScanResultHandler(BaseBleScanner $this) {
        return $this.scanResultHandler;
    }

    public static boolean isScanning(BaseBleScanner $this) {
        return $this.scanning;
    }

    public static boolean setScanning(BaseBleScanner $this, boolean scanning) {
        return $this.scanning = scanning;
    }

}
