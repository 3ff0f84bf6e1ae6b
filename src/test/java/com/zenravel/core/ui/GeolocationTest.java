/*
 * Checks that the place page's distance text follows the device's location. A simulated GPS fix is
 * set before the page first opens, then changed before the page is opened again. The text is read
 * from the view tagged ui_media_distance.
 */
package com.zenravel.core.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** Geolocation on (values/mobyk.xml): the device's position, from the location service, gives the distance to a place. */
@RunWith(RobolectricTestRunner.class)
public class GeolocationTest {

    @Rule
    public final UiScreens.Servers servers = new UiScreens.Servers();

    private static void moveDevice(ShadowLocationManager locations, double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // The fix carries the current time, as a live GPS fix would.
        here.setTime(System.currentTimeMillis());
        locations.simulateLocation(here);
    }

    private static String distance(MyKeyActivity activity) {
        TextView distance = activity.getWindow().getDecorView().findViewWithTag("ui_media_distance");
        // Null while the page or its distance view is not drawn yet, so the await below keeps
        // polling.
        return distance == null ? null : distance.getText().toString();
    }

    @Test
    public void placePageShowsTheDistanceFromTheDevicePosition() {
        // Fine location permission is granted and a first fix set before the page opens, so a
        // position is available on first display.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        moveDevice(locations, 43.3145, 5.3698);

        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_media");
        // At this distance the text is in whole kilometres; a few hundred metres are shown in
        // metres, as the second check expects.
        assertTrue(UiScreens.await(() -> "2 km".equals(distance(activity))));

        // the device walks to the old town, 277 m north of the harbour
        moveDevice(locations, 43.2990, 5.3698);
        // The page is left and opened again, so the distance is computed afresh from the new fix.
        activity.onBackPressed();
        AppHost.idle();
        UiScreens.tap(activity, "ui_go_media");
        assertTrue(UiScreens.await(() -> "277 m".equals(distance(activity))));
    }
}
