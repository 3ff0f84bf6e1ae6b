package app.keystore;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.ScanStateCallback;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Collections;
import java.util.Map;

/**
 * The SDK's ReaderConnectionController: runs the reader scan of the app's ScanConfiguration through
 * the scanner ScannerFactory makes for this Android version, tells the app's ScanStateListeners when
 * the scan starts and stops, and hands each reader advertisement found to the ScanListener set on
 * it (the reader connection side).
 */
public class ReaderScanController implements ReaderConnectionController, ScanController, ScanListener, ScanOptions {
    private final Context context;
    private final ScanConfiguration scanConfiguration;
    private final TaskExecutor taskExecutor = new TaskExecutor(Looper.getMainLooper());
    private AbstractScanner scanner;
    private ScanListener listener;
    private boolean started;

    public ReaderScanController(Context context, ScanConfiguration scanConfiguration) {
        this.context = context;
        this.scanConfiguration = scanConfiguration;
    }

    @Override
    public synchronized boolean isScanning() {
        return started;
    }

    @Override
    public synchronized void startScanning() {
        if (started) {
            return;
        }
        if (scanner == null) {
            scanner = new ScannerFactory().createScanner(context, taskExecutor, this, this);
        }
        started = true;
        scanner.startListening();
        scanner.scheduleScanNow();
    }

    /** Reports the stop through the scanner's stop task and ends the platform scan at once. */
    @Override
    public synchronized void stopScanning() {
        if (!started) {
            return;
        }
        started = false;
        scanner.stopScanning();
        scanner.shutdown();
    }

    /** This program has no HCE (NFC host card emulation) service, so there is nothing to switch on. */
    @Override
    public void enableHce() {
    }

    @Override
    public void disableHce() {
    }

    @Override
    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    @Override
    public void start() {
        startScanning();
    }

    @Override
    public boolean isActive() {
        return isScanning();
    }

    public synchronized ScanListener getListener() {
        return listener;
    }

    @Override
    public synchronized void setListener(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScanStarted() {
        ScanStateCallback.notifyScanning(true);
        ScanListener current = listener;
        if (current != null) {
            current.onScanStarted();
        }
    }

    @Override
    public void onScanResult(ReaderAdvertisement advertisement) {
        ScanListener current = listener;
        if (current != null) {
            current.onScanResult(advertisement);
        }
    }

    @Override
    public void onScanStopped() {
        ScanStateCallback.notifyScanning(false);
        ScanListener current = listener;
        if (current != null) {
            current.onScanStopped();
        }
    }

    /**
     * The lock services' UUIDs derive from a base UUID that this program does not hold, so the scan
     * takes no service UUID filter and every advertisement is handed on.
     */
    @Override
    public Map<Integer, UuidPair> lockServiceCodeUuids() {
        return Collections.emptyMap();
    }

    /** The app's ScanConfiguration brings no filter builder of its own. */
    @Override
    public ScanFilter.Builder scanFilterBuilder() {
        return null;
    }

    /** The app's ScanConfiguration brings no scan settings of its own: the scan mode sets them. */
    @Override
    public ScanSettings scanSettings() {
        return null;
    }

    @Override
    public ScanMode scanMode() {
        return scanConfiguration.getScanMode();
    }
}
