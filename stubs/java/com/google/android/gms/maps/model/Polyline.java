// Stand-in for the Google Maps SDK (drawn by the Play services app, which no machine here has): a line on the map; remove() takes it off.
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> shown;
    private boolean clickable;

    public Polyline(PolylineOptions options, List<Polyline> shown) {
        this.options = options;
        this.shown = shown;
    }

    public List<LatLng> getPoints() {
        // Live list here, while Google Maps returns a snapshot.
        return options.points;
    }

    public int getColor() {
        return options.color;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void remove() {
        shown.remove(this);
    }
}
