// Stand-in for Google Play services Maps' model.BitmapDescriptor: the image of a marker (a resource id here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
