/*
 * Shows a body module's mobyts as markers on a Google map, with a detail cell that slides up for
 * the selected one. draw attaches a map fragment and requests the map asynchronously. onMapReady
 * then configures the map's controls and listeners and replays any list that reached
 * updateViewWithMobyts before the map existed. initAnnotations turns mobyts into markers and keeps
 * mapMobyts and markerPositions in step, so one index identifies both a mobyt and its marker;
 * actualPosition and currentMarker hold the selection that marker clicks and previous/next actions
 * change. refresh and clearModule reset this state, and subclasses adjust icons, zoom and initial
 * framing through protected hooks.
 */
package com.zenravel.core.ui.view.module;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.facade.accessor.EntityContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.modules.MapModuleVo;
import com.zenravel.client.android.mobyk.utils.AnimationUtils;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.GeoUtils;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.utils.ViewUtils;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.client.android.mobyk.view.module.MobyKAdapterView;
import com.zenravel.client.android.mobyk.view.module.ModuleEvent;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.path.parser.PathParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Listens for the asynchronous map through OnMapReadyCallback, so getMap() stays null from draw
 * until onMapReady runs, and again after clearModule.
 */
public class MapModuleView extends BodyModuleView implements OnMapReadyCallback{

    private static final String[] MAP_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String[] MAP_PERMISSIONS_COARSE = {Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String TAG = "MapModuleView";
    /**
     * Maps each marker to the index of its mobyt in mapMobyts; initAnnotation fills it and refresh
     * empties it.
     */
    protected Map<Marker, Integer> markerPositions = new HashMap<Marker, Integer>();
    /**
     * Index into mapMobyts of the selected mobyt; it stays 0 when nothing has been selected yet.
     */
    protected Integer actualPosition = 0;
    protected MobyKAdapterView cellView = null;
    protected List<MobytVo> mapMobyts;
    /**
     * Holds a mobyt list that arrived before the map was ready, until mapIsReady draws it and sets
     * it back to null.
     */
    protected MobytListVo cacheMobyts;
    protected SupportMapFragment mMapFragment;
    private GoogleMap map;
    protected Marker currentMarker;
    protected Button myLocationButton;

    public MapModuleView(IMobyActivity iv_mobyContext) {
        super(iv_mobyContext);
    }

    public MapModuleView(IMobyActivity iv_mobyContext, MapModuleVo module) {
        super(iv_mobyContext, module);
    }

    protected MapModuleVo getModuleMap() {
        return (MapModuleVo) module;
    }

    @Override
    public boolean internalBack() {
        return false;
    }

    @Override
	public RelativeLayout getElementContainer() {
        return cellView;
	}

    @Override
    public RelativeLayout getBackgroundContainer() {
        return this;
    }

    protected GoogleMap getMap() {
        return map;
    }

    // ---//--INITIALISATION----------------------------------------
    @Override
    public boolean draw() {
        boolean lb_continue;
        lb_continue = super.draw();
        if (lb_continue) {
            if (mMapFragment == null) {
                // The map fragment is added by container id, so bodyContainer needs an id before
                // the transaction below runs.
                this.bodyContainer.setId(98078);
                mMapFragment = SupportMapFragment.newInstance();
                // The map arrives later in onMapReady, not during this call, so nothing here may
                // touch getMap().
                mMapFragment.getMapAsync(this);

                // Assumes the hosting activity is an AppCompatActivity; the fragment is created
                // only once, until clearModule sets mMapFragment back to null.
                FragmentTransaction fragmentTransaction = ((AppCompatActivity) getMobyContext().getActivity()).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(bodyContainer.getId(), mMapFragment, "Map");
                fragmentTransaction.commit();
            }
            lb_continue = true;
        }
        return lb_continue;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (map != null) {
            // The built-in location button is turned off; addSubViews adds its own button when
            // geolocation is enabled in the properties.
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setCompassEnabled(false);

            // The location layer is switched on only when a location permission is held, and only
            // if the properties enable geolocation.
            if (ApplicationUtils.hasPermissions(getContext(), MAP_PERMISSIONS) || ApplicationUtils.hasPermissions(getContext(), MAP_PERMISSIONS_COARSE)) {
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                map.setMyLocationEnabled(PropertiesUtil.useGeoLocalisation(getContext()));
            }

            // Tapping or long-pressing the empty map closes the detail cell and restores the
            // unselected icon.
            map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

                @Override
                public void onMapLongClick(LatLng point) {
                    hideCell();
                }
            });
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng point) {
                    hideCell();
                }
            });

            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning true consumes the click, so the map's default marker behaviour
                    // does not run; the stored index drives the selection.
                    clickOnMarkerMobyt(marker, markerPositions.get(marker));
                    return true;
                }
            });
            // The location button and the replay of a cached list both depend on the map, so they
            // run only after it is ready.
            addSubViews();
            mapIsReady();
        }
    }

    protected void mapIsReady() {
        // Only the most recent list is kept, because updateViewWithMobyts overwrites the cache on
        // each call.
        if (cacheMobyts != null) {
            initAnnotations(cacheMobyts);
            cacheMobyts = null;
        }
    }

    /**
     * Performed when a marker-mobyt is selected by click
     *
     * @param marker
     * @param position
     */
    protected void clickOnMarkerMobyt(Marker marker, Integer position) {
        // Clicks pass goingOn as true, so getZoom keeps the current zoom level and the camera only
        // pans.
        selectMobyt(marker, position, true);
    }

    /**
     * Performed when a marker-mobyt is selected
     *
     * @param marker
     * @param position
     */
    protected void selectMobyt(Marker marker, Integer position, boolean goingOn) {
        // First the previously selected marker gets its unselected icon back, using the old
        // actualPosition, before the new selection is applied.
        if (currentMarker != null) {
            updateCurrentMarker(currentMarker, getMobytVoByPosition(actualPosition), false);
            currentMarker = null;
        }

        MobytVo mobytVo = getMobytVoByPosition(position);
        // An out-of-range position, such as -1 from selectPreviousMobyt at index 0, leaves
        // actualPosition unchanged, but the old marker has already been deselected.
        if (mobytVo != null) {
            currentMarker = marker;
            actualPosition = position;
            updateCurrentMarker(currentMarker, mobytVo, true);
            zoomToMobyt(mobytVo, goingOn);
            initCellView(mobytVo);
        }
    }

    protected void addSubViews() {
        if (PropertiesUtil.useGeoLocalisation(getContext())) {
            myLocationButton = new Button(getContext());
            // Loads the button image by its drawable resource name at run time.
            CompatibilityUtils.setDrawable(myLocationButton, new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("user_position_button_2", "drawable", getContext().getPackageName()))));
            myLocationButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    searchNearMe();
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SizeUtils.getOptimalWidth(getContext(), 37), SizeUtils.getOptimalHeight(getContext(), 37));
            // Places the button near the bottom of bodyContainer, so it relies on that container's
            // layout params holding a concrete height; for example a 500 height leaves a top
            // margin of 500 minus the scaled 42.
            params.topMargin = bodyContainer.getLayoutParams().height - SizeUtils.getOptimalHeight(getContext(), 42);
            params.leftMargin = SizeUtils.getOptimalWidth(getContext(), 268);
            bodyContainer.addView(myLocationButton, params);
        }
    }

    protected void searchNearMe() {
        zoomToUser();
        hideCell();
    }

    @Override
    public void clearModule() {
        super.clearModule();
        if (mMapFragment != null) {
            FragmentTransaction fragmentTransaction = ((AppCompatActivity) getMobyContext().getActivity())
                    .getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(mMapFragment);
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state. Nulling both fields makes the next draw build a new fragment and
            // wait for a new map.
            fragmentTransaction.commitAllowingStateLoss();
            mMapFragment = null;
            map = null;
        }

    }

    // ---//--ACTION----------------------------------------
    @Override
    public void selectPreviousMobyt() {
        // Steps through mapMobyts order rather than map geography; stepping past either end finds
        // no mobyt, and selectMobyt then selects nothing new.
        selectMobyt(actualPosition - 1);
    }

    @Override
    public void selectNextMobyt() {
        selectMobyt(actualPosition + 1);
    }

    protected void selectMobyt(Integer position) {
        // Programmatic selection passes goingOn as false, so the camera zooms to level 16 on the
        // mobyt.
        selectMobyt(getMarkerByPosition(position), position, false);
    }

    /**
     * @param marker
     * @param mobyVo
     * @param selected
     */
    protected void updateCurrentMarker(Marker marker, MobytVo mobyVo, boolean selected) {
        if (marker != null) {
            int icon = getIcon(mobyVo, selected);
            // The icon is changed only for a positive resource id; the base getIcon returns 0, so
            // markers keep the default pin unless a subclass overrides it.
            if (icon > 0) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(icon));
            }
        }
    }

    protected MobytVo getMobytVoByPosition(int position) {
        MobytVo mobyt = null;
        // Returns null for negative indexes, indexes past the end, or before any list has been
        // drawn, so callers can pass neighbouring positions without checking.
        if (mapMobyts != null && (position >= 0) && (mapMobyts.size() > position)) {
            mobyt = mapMobyts.get(position);
        }
        return mobyt;
    }

    protected void zoomToMobyt(MobytVo mobyt, boolean goingOn) {
        animateCamera(getLatLngFromMobyt(mobyt), getZoom("mobyt", goingOn));
    }

    protected void zoomToUser() {
        LatLng userPos = getUserPosition();
        if (userPos != null) {
            animateCamera(userPos, getZoom("user", false));
        }
    }

    /**
     * @param type
     * @param goingOn
     * @return
     */
    protected float getZoom(String type, boolean goingOn) {
        // Any type other than "mobyt" or "user" gets the default zoom of 18.
        float zoom = 18;
        switch (type) {
            case "mobyt":
                if (goingOn) {
                    // Keeping the current camera zoom avoids a zoom jump when the user clicks a
                    // marker.
                    zoom = getMap().getCameraPosition().zoom;
                } else {
                    zoom = 16;
                }
                break;
            case "user":
                zoom = 18;
                break;
        }
        return zoom;
    }

    protected void zoomToGroupedAnnotations() {
        // mapMobyts holds only mobyts that already produced a marker position in initAnnotation,
        // so l is not null after the loop.
        if (mapMobyts.size() > 0) {
            LatLngBounds.Builder bc = new LatLngBounds.Builder();

            LatLng l = null;
            for (MobytVo mobyt : mapMobyts) {
                l = getLatLngFromMobyt(mobyt);
                if (mapMobyts.size() > 1) {
                    bc.include(l);
                }
            }
            if (mapMobyts.size() > 1) {
                // Two or more mobyts are framed together with 50 pixels of padding. A single mobyt
                // cannot form useful bounds, so the camera centres on it at zoom 16 instead.
                getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));
            } else {
                getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(l, getZoom("mobyt", false)));
            }
        }
    }

    protected void initCellView(MobytVo mobyt) {
        // On ajoute la vue contenant les details du mobyt
        if (cellView == null) {
            // The cell is built once and reused across selections until hideCell or refresh
            // discards it.
            cellView = new MobyKAdapterView(getMobyContext(), getModuleMap().getCellHeight());

            RelativeLayout.LayoutParams params = createLayoutParams();

            // Exactly one background style applies, chosen by the module's cell background type: a
            // plain color, a skin drawable, or a gradient shade.
            if (getModuleMap().getCellBgType().equals("cellbgcolor")) {
                cellView.setBackgroundColor(getModuleMap().getCellBackgroundColor());
            }

            if (getModuleMap().getCellSkinPath() != null && getModuleMap().getCellBgType().equals("cellbgskin")) {
                Drawable differentCellDrawable = MediaUtils.getSkinDrawable(getMobyContext(), getModuleMap().getCellSkinPath(), -1, -1);
                if (differentCellDrawable != null) {
                    CompatibilityUtils.setDrawable(cellView, differentCellDrawable);
                }
            }
            if (getModuleMap().getCellBgType().equals("cellbgshade")) {
                BGShadeVo vu = getModuleMap().getCellBGShade();
                ViewUtils.addGradientToView(cellView, vu);
            }
            cellView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectCell();
                }

            });

            // Element views are laid out inside the cell before it is attached to the container
            // and animated in.
            drawElementsInGroupView(cellView);

            bodyContainer.addView(cellView, params);


            animateWhenCellViewAppear(cellView);
        }

        // On met a jour le mobyt affiche dans le cellView si besoin
        if (!mobyt.getUid().equals(cellView.getMobytUid())) {
            cellView.setMobytUid(mobyt.getUid());
            updateMobytContentOfView(cellView, mobyt);
            ModuleEvent moduleEvent = new ModuleEvent(EventTypeEnum.ON_LOAD_CELL, this);
            publish(moduleEvent, null);
        }

        // The navigation buttons follow the bounds of mapMobyts; for example, with three mobyts at
        // position 2, 2 + 1 >= 3 hides the next button.
        if (actualPosition == 0) {
            hidePreviousButton(cellView, true);
        } else {
            hidePreviousButton(cellView, false);
        }

        if (actualPosition + 1 >= mapMobyts.size()) {
            hideNextButton(cellView, true);
        } else {
            hideNextButton(cellView, false);
        }
    }

    protected void animateWhenCellViewAppear(MobyKAdapterView cellView) {
        AnimationUtils.animateTranslateUp(cellView, 350, null);
    }

    protected RelativeLayout.LayoutParams createLayoutParams() {
        // The cell spans the full screen width, and its height is the module's cell height scaled
        // by SizeUtils.
        return new RelativeLayout.LayoutParams(SizeUtils.getScreenWidth(getContext()), SizeUtils.getOptimalHeight(getContext(), getModuleMap().getCellHeight()));
    }

    /**
     * @param mobytVo
     * @param selected
     * @return the marker icon resource, or 0 to keep the default icon
     */
    protected int getIcon(MobytVo mobytVo, boolean selected) {
        // Hook for subclasses that supply their own marker icons; mobytVo can be null, for
        // instance while refresh has already emptied mapMobyts.
        return 0;
    }

    protected void hideCell() {
        // updateCurrentMarker ignores a null marker, so this call is harmless when nothing is
        // selected.
        updateCurrentMarker(currentMarker, getMobytVoByPosition(actualPosition), false);

        if (cellView != null) {
            bodyContainer.removeView(cellView);
            AnimationUtils.animateDisappear(cellView, 100);
            // Dropping the reference makes the next initCellView build and animate a fresh cell.
            cellView = null;
        }

    }

    // ---//--EVENT DELEGATE----------------------------------------

    @Override
    public void bodyIsReady() {
        // The loaded notification is sent before the parent class handles body readiness.
        notifyBodyModuleIsLoaded();
        super.bodyIsReady();
    }

    /**
     * @see com.zenravel.client.android.mobyk.view.module.BodyModuleView#updateViewWithMobyts(MobytListVo)
     */
    @Override
    public void updateViewWithMobyts(MobytListVo mobytVos) {
        super.updateViewWithMobyts(mobytVos);
        // The list is drawn at once when the map exists; otherwise it waits in cacheMobyts for
        // mapIsReady.
        if (getMap() != null) {
            initAnnotations(mobytVos);
        } else {
            cacheMobyts = mobytVos;
        }
    }

    protected void initAnnotations(MobytListVo mobytVos) {
        if (mobytVos != null) {
            if (mMapFragment != null) {
                int position = 0;
                ArrayList<MobytVo> tmpMobyts = mobytVos
                        .getMobytList();
                // Positions advance only for mobyts that got a marker, so indexes stay contiguous:
                // with three mobyts where the second has no location, the first gets 0, the third
                // gets 1, and mapMobyts holds two entries.
                mapMobyts = new ArrayList<>();
                for (MobytVo mobyt : tmpMobyts) {
                    Marker marker = initAnnotation(mobyt, position);
                    if (marker != null) {
                        position++;
                        mapMobyts.add(mobyt);
                    }
                }
                // By default the first mobyt is selected, which also moves the camera. With an
                // empty list selectMobyt(0) finds no mobyt and changes nothing.
                if (shouldSelectFirstMobyt()) {
                    selectMobyt(0);
                } else {
                    if (shouldCenterToUserPosition()) {
                        zoomToUser();
                    } else {
                        if (shouldCenterToGroupedAnnotations()) {
                            zoomToGroupedAnnotations();
                        }
                    }
                }
            }
        }
    }

    protected boolean shouldCenterToGroupedAnnotations() {
        return true;
    }

    protected boolean shouldCenterToUserPosition() {
        return false;
    }

    protected boolean shouldSelectFirstMobyt() {
        return true;
    }

    protected void animateCamera(LatLng latlng, float zoom) {
        // A null position, such as a mobyt without coordinates or an unknown user location, leaves
        // the camera where it is.
        if (latlng != null) {
            getMap().animateCamera(
                    CameraUpdateFactory.newLatLngZoom(latlng, zoom));
        }
    }

    protected Marker initAnnotation(MobytVo mobyt, int position) {
        Marker mMarker = null;
        if (mobyt != null) {
            LatLng latLng = getLatLngFromMobyt(mobyt);
            if (latLng != null) {
                MarkerOptions vo = new MarkerOptions().position(latLng);
                // New markers start with the unselected icon.
                mMarker = getMap().addMarker(vo);
                updateCurrentMarker(mMarker, mobyt, false);
                if (mMarker != null) {
                    markerPositions.put(mMarker, position);
                }
            }
        }

        return mMarker;
    }

    protected Marker getMarkerByPosition(int position) {
        if (markerPositions != null) {
            // Linear scan over all markers; the Integer value is unboxed for the comparison, so
            // values are compared rather than object identity.
            Iterator iterator = markerPositions.keySet().iterator();

            while (iterator.hasNext()) {
                Marker key = (Marker) iterator.next();
                if (key != null && markerPositions.get(key) == position) {
                    return key;
                }
            }
        }

        return null;
    }

    // ##########################--ACTION LISTENER--------------------------
    protected void selectCell() {
        // Clicking the detail cell publishes ON_CLICK with no payload, so listeners read the
        // selection through getSelectedMobytId.
        ModuleEvent moduleEvent = new ModuleEvent(EventTypeEnum.ON_CLICK, this);
        publish(moduleEvent, null);
    }

    /**
     * @see com.zenravel.client.android.mobyk.view.module.BodyModuleView#getSelectedMobytId()
     */
    @Override
    public String getSelectedMobytId() {
        // Returns null when no list has been drawn or the stored position is out of range.
        if (mapMobyts != null && mapMobyts.size() > 0
                && mapMobyts.size() > actualPosition && actualPosition >= 0) {
            MobytVo mobyt = mapMobyts.get(actualPosition);
            if (mobyt != null) {
                return mobyt.getUid();
            }
        }
        return null;
    }

    /**
     * @see com.zenravel.client.android.mobyk.view.module.BodyModuleView#refresh()
     */
    @Override
    public void refresh() {
        super.refresh();
        // On enleve les markers
        if (mMapFragment != null) {
            if (getMap() != null) {
                // Clearing the map removes every marker, so markerPositions is emptied below to
                // match.
                getMap().clear();
            }
        }

        // On enleve les mobyts
        if (mapMobyts != null) {
            mapMobyts.clear();
        }

        // On enleve la cell
        if (cellView != null) {
            // hideCell restores the icon through currentMarker, so it runs before currentMarker is
            // reset.
            hideCell();
        }

        // On vide les positions
        if (markerPositions != null) {
            markerPositions.clear();
        }

        // On index à null le currentMarker
        currentMarker = null;
    }

    /**
     * @param mobyt
     * @return
     */
    protected LatLng getLatLngFromMobyt(MobytVo mobyt) {
        IContentAccessor accessor = getMobyContext().getContentAccessor();
        // Points the activity's content accessor at this mobyt, and leaves it pointing there after
        // the call returns. The module's map field path is then resolved against the mobyt and
        // converted to coordinates.
        accessor.setRelativeAccessor(new EntityContentAccessorFacade(mobyt));
        PathParser parser = new PathParser(accessor);
        return GeoUtils.getLatLng(parser.parseString(getModuleMap().getMapField()));
    }

    protected LatLng getUserPosition() {
        LatLng latlng = null;
        if (PropertiesUtil.useGeoLocalisation(getContext())) {
            // Only the fine location permission is checked here. getMyLocation returns null until
            // the location layer has a fix, and then this method returns null too.
            if (ApplicationUtils.hasPermissions(getContext(), MAP_PERMISSIONS)) {
                Location pos = getMap().getMyLocation();
                if (pos != null) {
                    latlng = new LatLng(pos.getLatitude(), pos.getLongitude());
                }
            }
        }
        return latlng;
    }

    protected float getDistanceUserFromMobyt(int position) {
        // A result of -1 means no mobyt exists at that position.
        float distance = -1;

        MobytVo mobyt = getMobytVoByPosition(position);
        if (mobyt != null) {
            LatLng pos1 = getLatLngFromMobyt(mobyt);
            LatLng pos2 = getUserPosition();
            distance = GeoUtils.distanceBetween(pos1, pos2);
        }
        return distance;
    }

}
