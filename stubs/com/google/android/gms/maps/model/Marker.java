// Stand-in for Google Play services Maps' model.Marker: a marker added to the (not rendered) map.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final boolean draggable;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }


    public void setIcon(BitmapDescriptor descriptor) {
        icon = descriptor;
    }
}
