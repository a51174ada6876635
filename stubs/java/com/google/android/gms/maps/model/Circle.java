// Stand-in for the Google Maps SDK (drawn by the Play services app, which no machine here has): a circle on the map; remove() takes it off.
package com.google.android.gms.maps.model;

import java.util.List;

public class Circle {
    private final CircleOptions options;
    private final List<Circle> shown;
    private boolean visible = true;

    public Circle(CircleOptions options, List<Circle> shown) {
        this.options = options;
        this.shown = shown;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public void setCenter(LatLng center) {
        // Circles built from one options object share this centre.
        options.center = center;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        shown.remove(this);
    }
}
