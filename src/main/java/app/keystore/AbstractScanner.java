package app.keystore;

import android.content.Context;

/**
 * A BLE scanner that ScannerFactory makes: hands each reader advertisement it finds to its
 * ScanListener and runs its tasks on the TaskExecutor.
 */
public abstract class AbstractScanner extends BaseBleScanner {
    public final TaskExecutor taskExecutor;

    public AbstractScanner(Context context, TaskExecutor taskExecutor, ScanListener scanListener, ScanOptions options) {
        super(context, taskExecutor, scanListener, options);
        this.taskExecutor = taskExecutor;
    }

    public void dispatchScanResult(ReaderAdvertisement advertisement) {
        addScanCallback(advertisement);
    }

    /** Ready when the scanner's own check (Bluetooth on, no scan running) allows a scan. */
    @Override
    public boolean isReadyToScan() {
        return canScan();
    }
}
