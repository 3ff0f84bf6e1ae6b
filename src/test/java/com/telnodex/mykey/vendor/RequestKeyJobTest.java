package com.telnodex.mykey.vendor;

import static com.telnodex.mykey.AppHost.findText;
import static com.telnodex.mykey.AppHost.texts;
import static com.telnodex.mykey.AppHost.tap;
import static com.telnodex.mykey.AppHost.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import ariane.keyhelper.service.StandardKey;
import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.module.RoomDetailModule;
import com.telnodex.stubs.hotel.HotelApiServer;
import com.telnodex.stubs.keys.KeysServer;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Request a key from the launcher: the room's button → AMKRequestKeyCommand → AMKManager → guest SDK
 * (RequestKeyOperation, SeosModule2) → MobileKeysApi/app.keystore, against the hotel API and keys
 * server replacements.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestKeyJobTest {

    private HotelApiServer hotel;
    private KeysServer keys;
    private MyKeyActivity activity;

    @Before
    public void start() throws Exception {
        hotel = new HotelApiServer();
        hotel.start(8090);
        keys = new KeysServer();
        System.setProperty("mobilekeys.server.PROD", "http://127.0.0.1:" + keys.start(0) + "/");
        // A new process has no sticky user event and no signed-in key helper: those left by an
        // earlier test in this JVM would keep the key helper on that test's user session.
        EventBus.getDefault().removeAllStickyEvents();
        StandardKey.getInstance().disconnectUser();
    }

    @After
    public void stop() {
        AppHost.close();
        System.clearProperty("mobilekeys.server.PROD");
        keys.stop();
        hotel.stop();
    }

    /** Lets the SDK's requests to the servers answer until the condition holds (15 s at most). */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        return condition.getAsBoolean();
    }

    private boolean reach(String module) throws InterruptedException {
        return await(() -> module.equals(activity.getBodyModuleId()));
    }

    private String keyStatus() {
        return ((TextView) find("room_key_status")).getText().toString();
    }

    /** Taps the list cell that shows text, as a finger on it would. */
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

    @Test
    public void requestKeyRefusesAnUnknownInvitationThenSetsUpTheEndpointAndIssuesTheKey() throws Exception {
        activity = AppHost.launch();
        ((EditText) find("signin_login")).setText("alice@example.com");
        ((EditText) find("signin_password")).setText("alice-pass");
        tap("signin_submit");
        assertTrue(reach("amk_account"));
        assertTrue(await(() -> contextValue("amk_reservations") != null));
        tap("nav_amk_reservations");
        assertTrue(reach("amk_reservations"));
        assertTrue(await(() -> texts().contains("RES-1001")));
        tapCell("RES-1001");
        assertTrue(reach("amk_room"));
        assertTrue(texts().contains("RES-1001"));
        assertEquals("", keyStatus());

        // the hotel hands out an invitation code the keys server does not know: setup is refused
        hotel.useKeysServer(keys, true);
        Dialog before = ShadowDialog.getLatestDialog();
        tap("room_request_key");
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("sdk error 5002"));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(keys.setUpEndpoints().isEmpty());
        assertEquals("", keyStatus());

        // a known code: the endpoint is set up, the key is issued and shows as waiting for delivery
        hotel.useKeysServer(keys, false);
        tap("room_request_key");
        assertTrue(await(() -> "WAITING".equals(keyStatus())));
        // right away the drawn bar is the waiting one, whole: its first line is not under the header
        View bar = ((RoomDetailModule) activity.getBodyModule()).getCustomBar();
        assertEquals(SizeUtils.getOptimalHeight(activity, 120), bar.getLayoutParams().height);
        assertEquals(0, find("room_bar_not_available").getTop());
        List<String> endpoints = keys.setUpEndpoints();
        assertEquals(1, endpoints.size());
        assertTrue(endpoints.get(0).startsWith("EP-") && endpoints.get(0).endsWith("-H1"));

        // the stay opened again from the Stays page (Back) has the REF_HEIGHT_3 bar with the key's status
        tap("header_back");
        assertTrue(reach("amk_reservations"));
        assertTrue(await(() -> texts().contains("RES-1001")));
        tapCell("RES-1001");
        assertTrue(reach("amk_room"));
        bar = ((RoomDetailModule) activity.getBodyModule()).getCustomBar();
        assertEquals(SizeUtils.getOptimalHeight(activity, 120), bar.getLayoutParams().height);
        assertEquals(List.of("Your key is not available yet", "WAITING"), AppHost.texts(bar));
    }
}
