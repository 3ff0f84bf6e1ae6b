package com.telnodex.mykey.vendor;

import static com.telnodex.mykey.AppHost.findText;
import static com.telnodex.mykey.AppHost.tap;
import static com.telnodex.mykey.AppHost.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import ariane.keyhelper.service.StandardKey;
import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.hotel.HotelApiServer;
import com.telnodex.stubs.reader.DoorReader;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Open the door from the launcher: the room's "Open the door" button → the key page
 * (UnlockDoorModule) → guest SDK startKey → SeosModule2 → the SDK's reader scan and reader
 * connection (app.keystore) → a door reader in range answers the session; the page shows the
 * result the module reports.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorJobTest {

    private HotelApiServer hotel;
    private MyKeyActivity activity;
    private DoorReader reader;

    @Before
    public void start() throws Exception {
        hotel = new HotelApiServer();
        hotel.start(8090);
        EventBus.getDefault().removeAllStickyEvents();
        StandardKey.getInstance().disconnectUser();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        reader = new DoorReader(adapter, "C0:FF:EE:00:01:01", -58);
    }

    @After
    public void stop() {
        reader.switchOff();
        AppHost.close();
        AppHost.idle(); // the scan stop that closing posts runs before the next test (the SDK is process-wide)
        hotel.stop();
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        return condition.getAsBoolean();
    }

    /** Lets the phone's clock run, in steps of 100 ms, until the condition holds (15 s at most). */
    private static boolean awaitClock(BooleanSupplier condition) {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    private boolean reach(String module) throws InterruptedException {
        return await(() -> module.equals(activity.getBodyModuleId()));
    }

    private String progress() {
        return ((TextView) find("key_progress")).getText().toString();
    }

    private void tapCell(String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        for (ViewParent p = view.getParent(); p instanceof View; view = (View) p, p = p.getParent()) {
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                AppHost.idle();
                return;
            }
            if (view.hasOnClickListeners()) {
                view.performClick();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no cell for " + text);
    }

    private static Object contextValue(String name) {
        ContextProxy proxy = (ContextProxy) CustomContextApiFacade.getInstance().retrieveProxy(ContextProxy.NAME);
        return proxy.getApplicationContext().getValueInVariable(proxy.getVariableDefinitionByName(name));
    }

    /** Signs alice in and opens the room of her reservation RES-1001. */
    private void openTheRoom() throws Exception {
        activity = AppHost.launch();
        ((EditText) find("signin_login")).setText("alice@example.com");
        ((EditText) find("signin_password")).setText("alice-pass");
        tap("signin_submit");
        assertTrue(reach("amk_account"));
        assertTrue(await(() -> contextValue("amk_reservations") != null));
        tap("nav_amk_reservations");
        assertTrue(reach("amk_reservations"));
        assertTrue(await(() -> AppHost.texts(activity.getWindow().getDecorView()).contains("RES-1001")));
        tapCell("RES-1001");
        assertTrue(reach("amk_room"));
    }

    /**
     * The phone holds no secure element here: its card session answers the reader's SELECT with
     * the unknown status, the reader refuses, and the page shows the refusal.
     */
    @Test
    public void openTheDoorWithAReaderInRange() throws Exception {
        openTheRoom();
        reader.switchOn();
        tap("room_open");
        assertTrue(reach("amk_key"));
        assertTrue(awaitClock(() -> "FAILED".equals(progress())));
        assertEquals(Boolean.FALSE, reader.opened());
    }

    /** No reader answers: after 10 s the key module's watchdog ends the scan and the page says so. */
    @Test
    public void openTheDoorWithNoReaderInRange() throws Exception {
        openTheRoom();
        tap("room_open");
        assertTrue(reach("amk_key"));
        assertEquals("START_SCANNING", progress());
        assertTrue(awaitClock(() -> "FAILED_TIMEOUT".equals(progress())));
        assertEquals(null, reader.opened());
    }
}
