/*
 * Base for a Bluetooth scanning service whose scanning start and stop run as tasks on a
 * TaskExecutor. Subclasses implement scanning, power state and writes. The lifecycle calls only
 * queue or remove two reusable Runnables, so scanning starts or stops when the executor runs them,
 * not inside the call.
 */
package app.keystore;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BleService {
    private static final Logger LOG = LoggerFactory.getLogger(BleService.class);
    private final TaskExecutor handler;
    private final Context context;
    private final SessionHost callback;
    private final ScanSettings settings;
    /**
     * The same task instances are posted and removed, so removeCallbacks can find a pending start
     * by identity.
     */
    private final Runnable startTask;
    private final Runnable stopTask;

    public abstract boolean stopScanning();

    public abstract void setPowerState(boolean state);

    public abstract boolean startScanning();

    public abstract boolean writeData(String address, byte[] data);

    public BleService(TaskExecutor handler, Context context, SessionHost callback,
                      ScanSettings settings) {
        this.handler = handler;
        this.context = context;
        this.callback = callback;
        this.settings = settings;
        this.startTask = new BleService.StartTask();
        this.stopTask = new BleService.StopTask();
    }

    public void scheduleStart() {
        this.handler.postDelayed(this.startTask, 0L);
    }

    /**
     * A pending start is dropped first so it cannot run after the stop. The stop itself is posted,
     * not run inline.
     */
    public void cancelTasks() {
        this.handler.removeCallbacks(this.startTask);
        this.handler.post(this.stopTask);
    }

    public void onCreate() {
        LOG.debug("Create");
        this.scheduleStart();
    }

    public void onDestroy() {
        LOG.debug("Destroy");
        this.cancelTasks();
    }

    /**
     * The stop is queued before the new start is scheduled, so a restart runs as stop then start.
     */
    public void restart() {
        LOG.debug("Destroy");
        this.cancelTasks();
        this.scheduleStart();
    }

    public TaskExecutor getHandler() {
        return this.handler;
    }

    public SessionHost getCallback() {
        return this.callback;
    }

    public Context getContext() {
        return this.context;
    }

    public ScanSettings getSettings() {
        return this.settings;
    }

    /**
     * Looks up the system Bluetooth manager through the stored context on every call.
     */
    public BluetoothManager getBluetoothManager() {
        return (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    private final class StopTask implements Runnable {
        private StopTask() {
        }

        @Override
        public void run() {
            BleService.this.stopScanning();
        }
    }

    private final class StartTask implements Runnable {
        private StartTask() {
        }

        @Override
        public void run() {
            BleService.this.startScanning();
        }
    }
}
