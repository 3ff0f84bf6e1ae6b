/*
 * Runs Bluetooth LE advertising on API 21 and later as two independent sets: a connectable regular
 * advertisement built from the AdvertisingConfig, and an optional non-connectable beacon carrying
 * a descriptor UUID and the search code. startAdvertising always launches the regular set and adds
 * the beacon only when filtering is enabled, while stopAdvertising stops both. Each set has its
 * own callback object, which the platform uses to match a stop to its start. Start results are
 * reported to AbstractAdvertiser through its regular and beacon started or failed hooks.
 */
package app.keystore;

import android.annotation.TargetApi;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.util.AdvertisementErrorCodeUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(21)
public class LollipopAdvertiser extends AbstractAdvertiser {
    private static final Logger log = LoggerFactory.getLogger(LollipopAdvertiser.class);

    /**
     * Fetched once in the constructor and may be null when Bluetooth is off; then the platform
     * calls below are skipped, but the finishStop hooks still run.
     */
    private final BluetoothLeAdvertiser advertiser;
    /**
     * Kept for the object's lifetime because the platform identifies which advertising set to stop
     * by the callback instance that started it.
     */
    private final AdvertiseCallback startCallback;
    private final AdvertiseCallback beaconCallback;

    public LollipopAdvertiser(
            Context context,
            TaskExecutor taskExecutor,
            AdvertisingConfig advertisingConfig,
            AdvertiseConfig advertiseConfig) {
        super(taskExecutor, context, advertisingConfig, advertiseConfig);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new RuntimeException("Unsupported platform");
        }
        advertiser = getBluetoothManager().getAdapter().getBluetoothLeAdvertiser();

        startCallback = new AdvertiseStartCallback();

        beaconCallback = new BeaconAdvertiseCallback();
    }

    @Override
    public boolean stopAdvertising() {
        stopRegularAdvertising();
        stopBeaconAdvertising();

        // Always true; whether either stop reached the platform is not reflected here.
        return true;
    }

    @Override
    public boolean startAdvertising() {

        startRegularAdvertising();

        // Start outcomes arrive later through the callbacks, not through this return value.
        if (getConfig().isFilterEnabled()) {
            startBeaconAdvertising();
        }

        return true;
    }

    @Override
    public boolean isBleEnabled() {
        return BleSupportHelper.isBleEnabled(getContext());
    }

    @TargetApi(21)
    private void startRegularAdvertising() {
        AdvertisingConfig config = getConfig();
        // Sets the adapter name to the device model before the data is built, because
        // setIncludeDeviceName puts the adapter's current name into the advertisement.
        getBluetoothManager().getAdapter().setName(config.getDeviceModel());

        AdvertiseData advertisementData = new AdvertiseData.Builder()
                .setIncludeDeviceName(true)
                .setIncludeTxPowerLevel(true)
                .addServiceUuid(new ParcelUuid(
                        OpeningAdvertisement.buildServiceUuid(config.getScanKey(), config.getTimeoutSeconds())))
                .build();

        // The operation parameters are packed by OpeningAdvertisement and sent in the scan
        // response, which leaves room in the main packet for the name, TX power and service UUID.
        byte[] advertisingOperationData = OpeningAdvertisement.encode(
                config.getAllowedOpeningTypes(),
                config.getBatchSize(),
                config.getScanWindowMillis(),
                config.getRetryCount(),
                config.getRssiThreshold(),
                config.isReportDuplicates(),
                config.isLowPowerEnabled(),
                config.isEnabled()
        );

        log.debug("Starting advertising with {}", HexUtils.toHex(advertisingOperationData));

        AdvertiseData scanResponseData = new AdvertiseData.Builder()
                .addManufacturerData(getConfig().getMaxResults(), advertisingOperationData)
                .build();

        // Advertise mode comes from getPriority() and the TX power level from getMaxAdvertisers();
        // unlike the beacon, this set is connectable.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(config.getPriority())
                .setConnectable(true)
                .setTxPowerLevel(config.getMaxAdvertisers())
                .build();

        if (advertiser != null) {

            advertiser.startAdvertising(
                    settings, advertisementData, scanResponseData, startCallback);

        }
    }

    @TargetApi(21)
    private void stopRegularAdvertising() {

        log.debug("Stopping advertisement");

        if (advertiser != null) {
            advertiser.stopAdvertising(startCallback);
        }

        // Runs even without an advertiser, so AbstractAdvertiser's stop handling always happens.
        super.finishStopRegular();
    }

    @TargetApi(21)
    private void startBeaconAdvertising() {
        AdvertisingConfig config = getConfig();
        getBluetoothManager().getAdapter().setName(config.getDeviceModel());

        // getSearchCode() must decode to at least four bytes, or the puts at indices 18 to 21
        // throw ArrayIndexOutOfBoundsException; any bytes after the fourth are ignored.
        byte[] searchBytes = HexUtils.toBytes(config.getSearchCode());
        AdvertiseData.Builder advertiseDataBuilder = new AdvertiseData.Builder();

        // Filled by absolute index into a zero-filled buffer: UUID at 2 to 17, search code at 18
        // to 21, TX power at 22; index 23 is never written and stays zero.
        ByteBuffer byteBufferWithBluetoothHeader = ByteBuffer.allocate(24);
        UUID uuid = OpeningAdvertisement.createDescriptorUuid(config.getLabel(), config.getTimeoutSeconds());

        // ByteBuffer writes big-endian, so this gives the UUID's 16 bytes most significant first,
        // which are then copied into indices 2 to 17.
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        byte[] uuidLongByteArray = bb.array();

        // sets
        // 02 15 + UUID + search code + tx power

        byteBufferWithBluetoothHeader.put(0, (byte)0x02);
        byteBufferWithBluetoothHeader.put(1, (byte)0x15);

        for (int i = 2; i <= 17; i++) {
            byteBufferWithBluetoothHeader.put(i, uuidLongByteArray[i-2]);
        }
        byteBufferWithBluetoothHeader.put(18, searchBytes[0]);
        byteBufferWithBluetoothHeader.put(19, searchBytes[1]);
        byteBufferWithBluetoothHeader.put(20, searchBytes[2]);
        byteBufferWithBluetoothHeader.put(21, searchBytes[3]);

        // Add avg txpower
        byteBufferWithBluetoothHeader.put(22, (byte)0xB5);

        advertiseDataBuilder.addManufacturerData(0x004C, byteBufferWithBluetoothHeader.array());
        AdvertiseData beaconAdvertisementData = advertiseDataBuilder.build();

        AdvertiseSettings beaconAdvertiseSettings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(config.getPriority())
                .setConnectable(false)
                .setTimeout(60 * 1000)
                .setTxPowerLevel(config.getMaxAdvertisers())
                .build();

        if (advertiser != null) {
            // Uses the overload without scan response data, so the whole beacon payload must fit
            // in the main advertisement.
            advertiser.startAdvertising(
                    beaconAdvertiseSettings, beaconAdvertisementData, beaconCallback);
        }
    }

    @TargetApi(21)
    private void stopBeaconAdvertising() {

        log.debug("Stopping advertisement");

        if (advertiser != null) {
            advertiser.stopAdvertising(beaconCallback);
        }

        super.finishStopBeacon();
    }

    /**
     * Reports the regular set's outcome; LollipopAdvertiser.super calls AbstractAdvertiser's own
     * implementations directly.
     */
    private class AdvertiseStartCallback extends AdvertiseCallback {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            LollipopAdvertiser.super.onRegularStarted();
            log.debug("Advertise start success");
        }

        @Override
        public void onStartFailure(int errorCode) {
            log.error("Advertise start failure: {}", AdvertisementErrorCodeUtils.asString(errorCode));
            LollipopAdvertiser.super.onRegularStartFailed();
        }
    }

    /**
     * Same pattern for the beacon set, driving the beacon hooks.
     */
    private class BeaconAdvertiseCallback extends AdvertiseCallback {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            LollipopAdvertiser.super.onBeaconStarted();
            log.debug("Beacon advertise start success");
        }

        @Override
        public void onStartFailure(int errorCode) {
            log.error("Beacon advertise start failure: {}", AdvertisementErrorCodeUtils.asString(errorCode));
            LollipopAdvertiser.super.onBeaconStartFailed();
        }
    }

    public static Logger getLogger() {
        return log;
    }
}
