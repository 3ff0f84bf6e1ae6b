/*
 * Signs a user in against a hotel API server, opens two reservations from the reservations list
 * and checks the room page's custom bar for each one, both its height and its text. Heights are
 * compared with SizeUtils.getOptimalHeight for 60 and 120, so the expectations follow the screen
 * density. Sticky EventBus events are removed and the StandardKey user is disconnected first. The
 * activity and the hotel server are shut down in finally, even when an assertion fails.
 */
package com.zenravel.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import ariane.keyhelper.service.StandardKey;
import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.module.RoomDetailModule;
import com.telnodex.stubs.hotel.HotelApiServer;
import com.zenravel.client.android.mobyk.utils.SizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The room page (module amk_room, custom class amk_room_detail) sizes its bar to the reservation's key state. */
@RunWith(RobolectricTestRunner.class)
public class RoomDetailScreenTest {

    /**
     * Polls up to 300 times, 50 ms apart (about 15 seconds), running the main looper after each
     * sleep so that posted callbacks run. It returns the condition's last value, so a timeout
     * reaches the caller's assertion as false.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        return condition.getAsBoolean();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly.
     * contentEquals compares spanned text by its characters.
     */
    private static View text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the list cell holding the view, as a finger on it would. */
    private static void tapCell(View view) {
        // Walks up from the view. When the parent is an AdapterView, the current view is treated
        // as its cell and gets an item click at its adapter position. Otherwise, the current view
        // is clicked if it has its own click listener. Each level is checked before its parent, so
        // the nearest match wins.
        for (ViewParent p = view.getParent(); p instanceof View; view = (View) p, p = p.getParent()) {
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no cell");
    }

    @Test
    public void roomBarOfAStayWithAKeyToRequestDiffersFromANotReadyStays() throws Exception {
        HotelApiServer hotel = new HotelApiServer();
        hotel.start(8090);
        // Both live in process-wide singletons, so sticky events and a connected user left by
        // earlier tests would otherwise carry over into this one.
        EventBus.getDefault().removeAllStickyEvents();
        StandardKey.getInstance().disconnectUser();
        try {
            MyKeyActivity activity = AppHost.launch();
            View screen = activity.getWindow().getDecorView();
            ((EditText) screen.findViewWithTag("signin_login")).setText("alice@example.com");
            ((EditText) screen.findViewWithTag("signin_password")).setText("alice-pass");
            UiScreens.tap(activity, "signin_submit");
            assertTrue(await(() -> "amk_account".equals(activity.getBodyModuleId())));
            UiScreens.tap(activity, "nav_amk_reservations");
            assertTrue(await(() -> text(screen, "RES-1001") != null));

            // RES-1001's key is available and not yet requested: the bar is its REF_HEIGHT_2 element
            tapCell(text(screen, "RES-1001"));
            assertTrue(await(() -> "amk_room".equals(activity.getBodyModuleId())));
            RoomDetailModule room = (RoomDetailModule) activity.getBodyModule();
            assertEquals(SizeUtils.getOptimalHeight(activity, 60), room.getCustomBar().getLayoutParams().height);
            assertEquals(List.of("Request your key below"), AppHost.texts(room.getCustomBar()));

            // RES-1002's key is not ready yet: the bar is its REF_HEIGHT_3 elements, with no key status
            UiScreens.tap(activity, "nav_amk_reservations");
            assertTrue(await(() -> text(screen, "RES-1002") != null));
            tapCell(text(screen, "RES-1002"));
            assertTrue(await(() -> "amk_room".equals(activity.getBodyModuleId())));
            RoomDetailModule notReady = (RoomDetailModule) activity.getBodyModule();
            assertEquals(SizeUtils.getOptimalHeight(activity, 120), notReady.getCustomBar().getLayoutParams().height);
            assertEquals(List.of("Your key is not available yet"), AppHost.texts(notReady.getCustomBar()));
        } finally {
            AppHost.close();
            hotel.stop();
        }
    }
}
