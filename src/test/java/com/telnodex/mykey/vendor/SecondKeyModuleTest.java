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
import com.telnodex.assaabloymodule.impl.SeosModule;
import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.hotel.HotelApiServer;
import com.telnodex.stubs.keys.KeysServer;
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
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The second key module: on the test-only network code 996, raw/settings (raw-mcc996) names
 * com.telnodex.assaabloymodule.impl.SeosModule, and the key jobs of RequestKeyJobTest and
 * OpenDoorJobTest run from the launcher through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc996")
public class SecondKeyModuleTest {

    private HotelApiServer hotel;
    private KeysServer keys;
    private DoorReader reader;
    private MyKeyActivity activity;

    @Before
    public void start() throws Exception {
        hotel = new HotelApiServer();
        hotel.start(8090);
        keys = new KeysServer();
        System.setProperty("mobilekeys.server.PROD", "http://127.0.0.1:" + keys.start(0) + "/");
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
        // the scan stop that closing posts runs before the next test (the SDK is process-wide)
        AppHost.idle();
        System.clearProperty("mobilekeys.server.PROD");
        keys.stop();
        hotel.stop();
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        return condition.getAsBoolean();
    }

    private static boolean awaitClock(BooleanSupplier condition) {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    private boolean reach(String module) throws InterruptedException {
        return await(() -> module.equals(activity.getBodyModuleId()));
    }

    private String text(String uid) {
        return ((TextView) find(uid)).getText().toString();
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

    /** The key modules the guest SDK created from the settings. */
    private static List<?> keyModules() throws ReflectiveOperationException {
        Object helper = StandardKey.getInstance();
        Field modules = helper.getClass().getDeclaredField("mModules");
        modules.setAccessible(true);
        return (List<?>) modules.get(helper);
    }

    /** Signs alice in and opens the room of RES-1001; the key helper holds SeosModule only. */
    private void openTheRoom() throws Exception {
        activity = AppHost.launch();
        List<?> modules = keyModules();
        assertEquals(1, modules.size());
        assertEquals(SeosModule.class, modules.get(0).getClass());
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

    @Test
    public void requestKeyThroughSeosModule() throws Exception {
        openTheRoom();
        hotel.useKeysServer(keys, false);
        tap("room_request_key");
        assertTrue(await(() -> "WAITING".equals(text("room_key_status"))));
        List<String> endpoints = keys.setUpEndpoints();
        assertEquals(1, endpoints.size());
        assertTrue(endpoints.get(0).startsWith("EP-") && endpoints.get(0).endsWith("-H1"));
    }

    /** The phone holds no secure element: the reader in range refuses and the page says so. */
    @Test
    public void openTheDoorThroughSeosModule() throws Exception {
        openTheRoom();
        reader.switchOn();
        tap("room_open");
        assertTrue(reach("amk_key"));
        assertTrue(awaitClock(() -> "FAILED".equals(text("key_progress"))));
        assertEquals(Boolean.FALSE, reader.opened());
    }
}
