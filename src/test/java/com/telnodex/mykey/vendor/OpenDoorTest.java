package com.telnodex.mykey.vendor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.os.Looper;

import ariane.keyhelper.event.ScanKeyEvent;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.IProgressCallback;
import com.telnodex.commons.utils.SettingsJson;
import com.telnodex.stubs.reader.DoorReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Open the door as the key module runs it: SeosModule2.startMobileKey → the SDK's reader scan →
 * ReaderConnector picks the reader in range → GATT session (protocol V1 fragments) → the reader's
 * end-of-transmission status → OpeningResult → the module's ReaderConnectionListener; with no
 * reader, the module's 10 s watchdog ends the scan.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorTest {
    private final List<ScanKeyEvent.Progression> progress = new ArrayList<>();
    private final List<String> ends = new ArrayList<>();
    private BluetoothAdapter adapter;
    private SeosModule2 module;

    @Before
    public void startModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        module = new SeosModule2();
        module.startModule(app, new SettingsJson(new JSONObject(
                "{\"extras\":{\"applicationId\":\"MyKey\",\"description\":\"test\",\"lockServicesCode\":[1]}}")), null);
    }

    @After
    public void stopKey() {
        module.stopMobileKey();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startKey() {
        module.startMobileKey(RuntimeEnvironment.getApplication(), null, new IProgressCallback<Void, ScanKeyEvent>() {
            @Override
            public void succeed(Void result) {
                ends.add("succeed");
            }

            @Override
            public void failed(SakErrorException e) {
                ends.add("failed");
            }

            @Override
            public void progress(float value, ScanKeyEvent event) {
                progress.add(event.getProgression());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The phone holds no secure element here, so its card session answers the reader's SELECT with
     * the unknown status and the reader refuses: the module reports the refusal the payload carries.
     */
    @Test
    public void readerInRangeAnswersTheSessionWithItsOpeningStatus() {
        DoorReader reader = new DoorReader(adapter, "C0:FF:EE:00:00:01", -58);
        reader.switchOn();
        startKey();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        reader.switchOff();

        assertEquals(Boolean.FALSE, reader.opened());
        assertEquals(Arrays.asList(ScanKeyEvent.Progression.START_SCANNING, ScanKeyEvent.Progression.CONNEXION_IS_OPEN,
                ScanKeyEvent.Progression.FAILED), progress);
        assertEquals(Arrays.asList("succeed"), ends);
    }

    @Test
    public void noReaderTheWatchdogEndsTheScan() {
        startKey();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(Arrays.asList(ScanKeyEvent.Progression.START_SCANNING), progress);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(ScanKeyEvent.Progression.START_SCANNING, ScanKeyEvent.Progression.FAILED_TIMEOUT),
                progress);
        assertEquals(Arrays.asList("succeed"), ends);
        assertEquals(false, MobileKeysApi.getInstance().getReaderConnectionController().isScanning());
    }
}
