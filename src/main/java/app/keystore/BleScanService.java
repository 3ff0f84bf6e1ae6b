package app.keystore;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets up BLE scans that match the parameters set in the {@link ScanConfiguration} configured with {@link ReaderConnectionController}
 * when the {@link BleScanService} is started.
 */
public abstract class BleScanService extends Service {
    private static final Logger LOG = LoggerFactory.getLogger(BleScanService.class);
    private ServiceLocator bluetoothManager;
    private BleScanner scanner;

    /**
     * Starts the service and configures the BLE scans according to the {@link ScanConfiguration} provided by ReaderConnectionController.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LOG.info("Service created");

        if (!MobileKeysApi.getInstance().isInitialized()) {
            LOG.warn("Mobile Keys SDK not initialized. Bluetooth LE service unable to operate and is shutting down");
            stopSelf();
        } else if (!BleSupportHelper.supportsBle(this)) {
            LOG.warn("No bluetooth LE detected, stopping BLE service");
            stopSelf();
        } else if (!BleSupportHelper.hasBlePermission(this)) {
            LOG.warn("Bluetooth LE permission denied, starting service without initiating BLE");
        } else {
            bluetoothManager = (ServiceLocator) ServiceLocator.lookup("Bluetooth");

            scanner = createScanner();

            scanner.initialize(getApplicationContext(), scanConfiguration(), scanConfiguration().getRootOpeningTrigger());
            scanner.startScanning();
        }
    }

    /**
     * Stops scanning and release BLE resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.info("BleScanService tear down");

        if (scanner != null) {
            scanner.release();
        }

        bluetoothManager = null;
    }

    /**
     * @return the configuration to be used when starting scanner.
     */
    public ScanConfiguration scanConfiguration() {
        return readerConnectionController().getScanConfiguration();
    }

    /**
     * @return the {@link ReaderConnectionController} of the Mobile Keys API.
     * @see MobileKeysApi#getReaderConnectionController()
     */
    public ReaderConnectionController readerConnectionController() {
        return MobileKeysApi.getInstance().getReaderConnectionController();
    }

    /**
     * This is a started service, so binding is not allowed.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LOG.error("Binding to this service is disallowed");
        return null;
    }

    /**
     * @return the {@link MobileKeys} API
     */
    public MobileKeys mobileKeys() {
        MobileKeys mobileKeys = null;
        try {
            mobileKeys = MobileKeysApi.getInstance().getMobileKeys();
        } catch (IllegalStateException e) {
            LOG.error("getMobileKeysApi()", e);
        }
        return mobileKeys;
    }

    /**
     * Create new scanner using the Bluetooth service looked up in {@link #onCreate()}.
     */
    public BleScanner createScanner() {
        return new BleScanner(bluetoothManager, new ScanCoordinator(), new GattHandlerFactory(), new SessionFactory(), new SeosHceSession(mobileKeys()));
    }
}
