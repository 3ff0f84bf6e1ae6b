/*
 * Checks the map and navigation screens, with fine-location permission granted on the Robolectric
 * application shadow before the activity launches. The map test expects three markers and checks
 * the second at its known coordinates. It clicks that marker and checks that the body shows the
 * place's text and the camera centres on it. The route test simulates a GPS location, opens
 * navigation and checks that the first polyline runs from that location to the place.
 */
package com.zenravel.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.zenravel.core.ui.view.module.MapModuleView;
import com.zenravel.core.ui.view.module.custom.NavigationModuleView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    @Rule
    public final UiScreens.Servers servers = new UiScreens.Servers();

    /**
     * Pulls the GoogleMap out of the fragment tagged "Map" through getMapAsync. The array is read
     * straight after the call, so this returns the map only when the callback runs synchronously;
     * otherwise it returns null.
     */
    private static GoogleMap map(MyKeyActivity activity) {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("Map");
        GoogleMap[] out = new GoogleMap[1];
        fragment.getMapAsync(m -> out[0] = m);
        return out[0];
    }

    @Test
    public void mapShowsAMarkerPerPlaceAndTheTappedOnesCell() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_map");
        assertTrue(activity.getBodyModule() instanceof MapModuleView);

        GoogleMap map = map(activity);
        assertTrue(UiScreens.await(() -> map.getMarkers().size() == 3));
        assertEquals(new LatLng(43.2990, 5.3650), map.getMarkers().get(1).getPosition());
        assertTrue(map.clickMarker(map.getMarkers().get(1)));
        AppHost.idle();
        assertTrue(AppHost.texts(activity.getBodyModule()).contains("Old town"));
        assertEquals(new LatLng(43.2990, 5.3650), map.getCameraPosition().target);
    }

    @Test
    public void routeGoesFromTheDevicePositionToThePlace() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.2950);
        here.setLongitude(5.3750);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_nav");
        assertTrue(activity.getBodyModule() instanceof NavigationModuleView);

        GoogleMap map = map(activity);
        assertTrue(UiScreens.await(() -> !map.getPolylines().isEmpty()));
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        // The first polyline point must equal the simulated device position exactly and the last
        // must be the place, 43.2965, 5.3698. This shows the route is drawn from the device to the
        // place.
        assertEquals(new LatLng(43.2950, 5.3750), points.get(0));
        assertEquals(new LatLng(43.2965, 5.3698), points.get(points.size() - 1));
    }
}
