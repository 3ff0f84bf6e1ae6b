package com.telnodex.mykey.vendor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import app.keystore.ReaderAdvertisement;
import app.keystore.ReaderScanController;
import app.keystore.ScanController;
import app.keystore.ScanListener;
import ariane.keyhelper.event.ScanKeyEvent;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.ScanStateCallback;
import com.assaabloy.mobilekeys.api.ble.ScanStateListener;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;
import com.telnodex.commons.service.IProgressCallback;
import com.telnodex.commons.utils.SettingsJson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The door-opening scan as the key module starts it: SeosModule2.startMobileKey → the SDK's
 * ReaderConnectionController → ScannerFactory's LollipopScanner over Robolectric's Bluetooth LE
 * scanner; the reader's advertisement reaches the reader connection side's ScanListener.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderScanTest {
    private static final String READER = "00:11:22:33:44:55";

    private final List<String> seen = new ArrayList<>();
    private final List<String> appSide = new ArrayList<>();
    private final List<ScanKeyEvent.Progression> progress = new ArrayList<>();
    private BluetoothAdapter adapter;
    private ShadowBluetoothLeScanner leScanner;
    private SeosModule2 module;
    private ScanStateCallback scanState;
    private ScanListener connector;

    @Before
    public void startKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        leScanner = shadowOf(adapter.getBluetoothLeScanner());

        module = new SeosModule2();
        module.startModule(app, new SettingsJson(new JSONObject(
                "{\"extras\":{\"applicationId\":\"MyKey\",\"description\":\"test\",\"lockServicesCode\":[1]}}")), null);
        // The reader connection side's listener (the SDK's own is put back after the test); the app's scan state listener.
        connector = ((ReaderScanController) MobileKeysApi.getInstance().getReaderConnectionController()).getListener();
        ((ScanController) MobileKeysApi.getInstance().getReaderConnectionController()).setListener(new ScanListener() {
            @Override
            public void onScanStarted() {
                seen.add("started");
            }

            @Override
            public void onScanResult(ReaderAdvertisement advertisement) {
                seen.add(advertisement.getAddress());
            }

            @Override
            public void onScanStopped() {
                seen.add("stopped");
            }
        });
        scanState = new ScanStateCallback(app);
        scanState.registerReceiver(new ScanStateListener() {
            @Override
            public void onScanningStarted() {
                appSide.add("scanning");
            }

            @Override
            public void onScanningStopped() {
                appSide.add("stopped");
            }
        });
        module.startMobileKey(app, null, new IProgressCallback<Void, ScanKeyEvent>() {
            @Override
            public void succeed(Void result) {
            }

            @Override
            public void failed(SakErrorException e) {
            }

            @Override
            public void progress(float value, ScanKeyEvent event) {
                progress.add(event.getProgression());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopKey() {
        module.stopMobileKey();
        shadowOf(Looper.getMainLooper()).idle();
        scanState.unregisterReceiver();
        ((ScanController) MobileKeysApi.getInstance().getReaderConnectionController()).setListener(connector);
    }

    /**
     * The platform reports a reader in range to the scan's callback (the shadow hands stored results only
     * to scans with a non-empty filter list, where Android takes an empty list as no filter): flags, then
     * the Seos service data (protocol 0x012E, version 1, proximity, RSSI levels).
     */
    private void readerInRange() {
        byte[] record = {2, 0x01, 0x06, 8, 0x16, 0x2E, 0x01, 0x10, 0x01, (byte) -50, (byte) -60, (byte) -70, (byte) -75};
        ScanResult reader = new ScanResult(adapter.getRemoteDevice(READER), ScanRecord.parseFromBytes(record), -60,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : leScanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, reader);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readerAdvertisementReachesTheScanListener() {
        readerInRange();

        assertEquals(Arrays.asList(ScanKeyEvent.Progression.START_SCANNING), progress);
        assertEquals(Arrays.asList("started", READER), seen);
        assertEquals(Arrays.asList("scanning"), appSide);

        module.stopMobileKey();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, leScanner.getActiveScans().size());
        assertEquals(Arrays.asList("started", READER, "stopped"), seen);
        assertEquals(Arrays.asList("scanning", "stopped"), appSide);
    }

    /** Bluetooth switched off stops the platform scan before the scan is reported stopped. */
    @Test
    public void bluetoothOffStopsThePlatformScan() {
        shadowOf(adapter).setEnabled(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("started", "stopped"), seen);
        assertEquals(0, leScanner.getActiveScans().size());
    }

    /** A failed platform scan is restarted: one scan runs again and reports each reader once. */
    @Test
    public void scanFailureRestartsOneScan() {
        leScanner.getScanCallbacks().iterator().next().onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        shadowOf(Looper.getMainLooper()).idle();
        seen.clear();
        readerInRange();

        assertEquals(1, leScanner.getActiveScans().size());
        assertEquals(Arrays.asList(READER), seen);
    }
}
