package com.telnodex.mykey.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.os.SystemClock;

import app.keystore.ReaderAdvertisement;
import app.keystore.ScanController;
import app.keystore.ScanListener;
import ariane.keyhelper.event.ScanKeyEvent;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.ScanStateCallback;
import com.assaabloy.mobilekeys.api.ble.ScanStateListener;
import com.telnodex.commons.service.ICallback;
import com.telnodex.commons.service.IProgressCallback;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.utils.SettingsJson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * The door-opening scan as the key module starts it: SeosModule2.startMobileKey → the SDK's
 * ReaderConnectionController → ScannerFactory's LollipopScanner over Robolectric's Bluetooth LE
 * scanner; the reader's advertisement reaches the reader connection side's ScanListener.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderScanTest {
    private static final String READER = "00:11:22:33:44:55";

    @Test
    public void readerAdvertisementReachesTheScanListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ShadowBluetoothLeScanner leScanner = shadowOf(adapter.getBluetoothLeScanner());

        SeosModule2 module = new SeosModule2();
        module.startModule(app, new SettingsJson(new JSONObject(
                "{\"extras\":{\"applicationId\":\"MyKey\",\"description\":\"test\",\"lockServicesCode\":[1]}}")), new ICallback<Void>() {
            @Override
            public void succeed(Void result) {
            }

            @Override
            public void failed(SakErrorException e) {
            }
        });
        final List<String> seen = new ArrayList<>();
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
        final List<String> appSide = new ArrayList<>();
        ScanStateCallback scanState = new ScanStateCallback(app);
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
        final List<ScanKeyEvent.Progression> progress = new ArrayList<>();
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
        // A reader in range: flags, then the Seos service data (protocol 0x012E, version 1, proximity, RSSI
        // levels). The platform reports it to the scan's callback (the shadow delivers stored results only
        // to scans with a non-empty filter list, where Android treats an empty list as no filter).
        byte[] record = {2, 0x01, 0x06, 8, 0x16, 0x2E, 0x01, 0x10, 0x01, (byte) -50, (byte) -60, (byte) -70, (byte) -75};
        ScanResult reader = new ScanResult(adapter.getRemoteDevice(READER), ScanRecord.parseFromBytes(record), -60,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : leScanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, reader);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ScanKeyEvent.Progression.START_SCANNING, progress.get(0));
        assertEquals(1, leScanner.getActiveScans().size());
        assertEquals("started", seen.get(0));
        assertTrue(seen.toString(), seen.contains(READER));
        assertEquals("scanning", appSide.get(0));

        module.stopMobileKey();
        shadowOf(Looper.getMainLooper()).idle();
        scanState.unregisterReceiver();
        assertEquals(0, leScanner.getActiveScans().size());
        assertEquals("stopped", seen.get(seen.size() - 1));
    }
}
