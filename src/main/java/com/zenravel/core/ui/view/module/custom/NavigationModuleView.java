/*
 * Shows a driving route on the map module from the user's current position to the coordinate of
 * the first listed item. initAnnotations works out both end points into the start and target
 * fields and passes them to the RoutingTask created in the constructor. The task reports back
 * through the RoutingListener methods. On success, drawRoute draws the polyline, the markers and
 * the camera move. On failure, the camera centres on the item itself instead. The start and target
 * fields must be set by initAnnotations before the task reports success.
 */
package com.zenravel.core.ui.view.module.custom;

import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zenravel.client.android.mobyk.activity.SimpleActivityDelegate;
import com.zenravel.client.android.mobyk.enums.TravelMode;
import com.zenravel.client.android.mobyk.facade.accessor.EntityContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.direction.Route;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.modules.MapModuleVo;
import com.zenravel.client.android.mobyk.services.task.RoutingListener;
import com.zenravel.client.android.mobyk.services.task.RoutingTask;
import com.zenravel.client.android.mobyk.utils.GeoUtils;
import com.zenravel.core.ui.view.module.MapModuleView;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.path.parser.PathParser;

public class NavigationModuleView extends MapModuleView implements RoutingListener {
    private static final String TAG = "NavigationModuleView";
    private PolylineOptions options;
    private MarkerOptions markerSource;
    private MarkerOptions markerTarget;
    private RoutingTask task = null;


    /**
     * End points of the current request, kept so onRoutingSuccess can place the markers; both stay
     * null until initAnnotations runs.
     */
    private LatLng start;
    private LatLng target;

    public NavigationModuleView(com.zenravel.client.android.mobyk.activity.IMobyActivity activityDelegate, MapModuleVo module) {
        super(activityDelegate, module);
        // The listener is registered once here, so each later execute call reports back to this
        // view.
        task = new RoutingTask(TravelMode.DRIVING);
        task.registerListener(this);
    }

    public void setSettings(MarkerOptions source, MarkerOptions target, PolylineOptions line) {

        this.options = line;
        this.markerSource = source;
        this.markerTarget = target;
    }

    /**
     * Does nothing while the map is unavailable. The route points come from mPolyOptions, while
     * colour and width come from the stored options, so the route's shape and its look are set
     * separately.
     */
    public void drawRoute(PolylineOptions mPolyOptions, LatLng start, LatLng target) {
        if (getMap() != null) {
            if (this.options == null) {
                this.options = new PolylineOptions();
                options.color(Color.BLUE);
                options.width(10);
            }
            options.addAll(mPolyOptions.getPoints());
            getMap().addPolyline(options);

            if (markerSource == null) {
                markerSource = new MarkerOptions();
            }
            // Markers use the start and target captured by initAnnotations, not the first and last
            // points of the route.
            markerSource.position(start);
            getMap().addMarker(markerSource);

            if (markerTarget == null) {
                markerTarget = new MarkerOptions();
            }
            markerTarget.position(target);
            getMap().addMarker(markerTarget);

            // The camera fits every route point with 100 pixels of padding. An empty point list
            // makes LatLngBounds.Builder.build throw IllegalStateException.
            LatLngBounds.Builder bc = new LatLngBounds.Builder();
            for (LatLng point : mPolyOptions.getPoints()) {
                bc.include(point);
            }
            getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 100));
        }
    }

    /**
     * Taps on item markers do nothing in this view.
     */
    @Override
    protected void clickOnMarkerMobyt(Marker marker, Integer i) {

    }

    @Override
    public void onRoutingFailure() {
        Log.d(TAG, "[onRoutingFailure]");
        // Without a route, falls back to the first item alone. It is annotated at index 0, its map
        // field is resolved through a path parser bound to that item, and the camera zooms to
        // level 18 on that coordinate.
        if (mapMobyts != null && mapMobyts.size() > 0 && getMap() != null) {
            initAnnotation(mapMobyts.get(0), 0);
            MobytVo mobytVo = mapMobyts.get(0);
            IContentAccessor contentAccessor = getMobyContext().getContentAccessor();
            // Setting the relative accessor makes the paths in the map field resolve against this
            // item's content.
            contentAccessor.setRelativeAccessor(new EntityContentAccessorFacade(mobytVo));
            PathParser parser = new PathParser(contentAccessor);
            LatLng coord = GeoUtils.getLatLng(parser.parseString(getModuleMap().getMapField()));
            getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(coord, 18));
        }
    }

    @Override
    public void onRoutingStart() {
        Log.d(TAG, "[onRoutingStart]");

    }

    @Override
    public void onRoutingSuccess(PolylineOptions mPolyOptions, Route route) {
        Log.d(TAG, "[onRoutingSuccess] ");
        drawRoute(mPolyOptions, start, target);

    }


    @Override
    protected void initAnnotations(MobytListVo mobyts) {
        // Runs only when the list, the map fragment and the map all exist. An empty list is still
        // stored, but no routing starts.
        if (mobyts != null && mMapFragment != null && getMap() != null) {

            this.mapMobyts = mobyts.getMobytList();
            if (mobyts.size() > 0) {
                MobytVo mb = mobyts.getMobytList().get(0);
                IContentAccessor contentAccessor = getMobyContext().getContentAccessor();
                contentAccessor.setRelativeAccessor(new EntityContentAccessorFacade(mb));
                PathParser parser = new PathParser(contentAccessor);
                String coord = parser.parseString(getModuleMap().getMapField());
                // The start is the activity's user position at the moment of the call.
                start = new LatLng(getRootActivity().getUserPosition().getLatitude(), getRootActivity().getUserPosition().getLongitude());
                // The map field must resolve to a "latitude,longitude" string. For example,
                // "48.85,2.35" gives LatLng(48.85, 2.35). A value without a comma throws
                // ArrayIndexOutOfBoundsException, and a part that is not a number throws
                // NumberFormatException.
                target = new LatLng(Double.parseDouble(coord.split(",")[0]), Double.parseDouble(coord.split(",")[1]));
                // The result arrives later in onRoutingSuccess or onRoutingFailure.
                task.execute(start, target);
            }
        }
    }

}
