// Stand-in for the Google Maps SDK (drawn by the Play services app, which no machine here has): the map's control settings, kept as set.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean zoomControls, indoorLevelPicker = true, mapToolbar = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPicker = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }
}
