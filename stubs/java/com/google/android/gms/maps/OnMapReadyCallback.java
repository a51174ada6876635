// Stand-in for the Google Maps SDK (drawn by the Play services app, which no machine here has): the map-ready callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
