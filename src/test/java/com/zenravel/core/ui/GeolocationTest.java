package com.zenravel.core.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

/** Geolocation on (values-mcc995): the device's position, from the location service, gives the distance to a place. */
@RunWith(RobolectricTestRunner.class)
public class GeolocationTest {

    private static void moveDevice(ShadowLocationManager locations, double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        locations.simulateLocation(here);
    }

    private static String distance(MyKeyActivity activity) {
        return ((TextView) activity.getWindow().getDecorView().findViewWithTag("ui_media_distance")).getText().toString();
    }

    @Test
    @Config(qualifiers = "mcc995")
    public void placePageShowsTheDistanceFromTheDevicePosition() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        moveDevice(locations, 43.3145, 5.3698);

        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.putPlaces(activity, new String[]{"Harbour", "43.2965,5.3698"});
        UiScreens.tap(activity, "ui_go_media");
        assertEquals("2 km", distance(activity));

        // the device walks to the old town, 277 m north of the harbour
        moveDevice(locations, 43.2990, 5.3698);
        activity.onBackPressed();
        AppHost.idle();
        UiScreens.tap(activity, "ui_go_media");
        assertEquals("277 m", distance(activity));
    }
}
