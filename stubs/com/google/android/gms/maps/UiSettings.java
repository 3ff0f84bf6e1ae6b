// Stand-in for Google Play services Maps' UiSettings: the switches of the map's own buttons.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButton = true, zoomControls = true, compass = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }
}
