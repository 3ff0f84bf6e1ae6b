package com.zenravel.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.directions.DirectionsServer;
import com.zenravel.client.android.mobyk.services.GeoPositionManager;
import com.zenravel.core.ui.view.module.MapModuleView;
import com.zenravel.core.ui.view.module.custom.NavigationModuleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    private static GoogleMap map(MyKeyActivity activity) {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("Map");
        GoogleMap[] out = new GoogleMap[1];
        fragment.getMapAsync(m -> out[0] = m);
        return out[0];
    }

    @Test
    public void mapShowsMarkersOfPlacesWithAPositionAndTheTappedOnesCell() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.putPlaces(activity, new String[]{"Harbour", "43.2965,5.3698"},
                new String[]{"No position"}, new String[]{"Old town", "43.2990,5.3650"});
        UiScreens.tap(activity, "ui_go_map");
        assertTrue(activity.getBodyModule() instanceof MapModuleView);

        GoogleMap map = map(activity);
        assertEquals(2, map.getMarkers().size());
        assertEquals(new LatLng(43.2965, 5.3698), map.getMarkers().get(0).getPosition());
        assertTrue(AppHost.texts(activity.getBodyModule()).toString(), AppHost.texts(activity.getBodyModule()).contains("Harbour"));

        assertTrue(map.clickMarker(map.getMarkers().get(1)));
        AppHost.idle();
        List<String> texts = AppHost.texts(activity.getBodyModule());
        assertTrue(texts.toString(), texts.contains("Old town"));
        assertEquals(new LatLng(43.2990, 5.3650), map.getCameraPosition().target);
    }

    @Test
    public void routeFromTheDevicePositionIsAskedOfDirectionsAndDrawn() throws Exception {
        DirectionsServer directions = new DirectionsServer();
        directions.start(0);
        try {
            Location here = new Location("fused");
            here.setLatitude(43.2950);
            here.setLongitude(5.3750);
            new GeoPositionManager().onLocationChanged(here);

            MyKeyActivity activity = UiScreens.openHome();
            UiScreens.putPlaces(activity, new String[]{"Harbour", "43.2965,5.3698"});
            UiScreens.tap(activity, "ui_go_nav");
            assertTrue(activity.getBodyModule() instanceof NavigationModuleView);

            GoogleMap map = map(activity);
            for (int i = 0; i < 100 && map.getPolylines().isEmpty(); i++) {
                Thread.sleep(50);
                AppHost.idle();
            }
            Polyline route = map.getPolylines().get(0);
            List<LatLng> points = route.getPoints();
            assertEquals(new LatLng(43.2950, 5.3750), points.get(0));
            assertEquals(new LatLng(43.2965, 5.3698), points.get(points.size() - 1));
            assertTrue(points.size() > 2);
            assertEquals(2, map.getMarkers().size());
        } finally {
            directions.stop();
        }
    }
}
