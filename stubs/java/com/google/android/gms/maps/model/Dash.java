// Stand-in for the Google Maps SDK (drawn by the Play services app, which no machine here has): a dash in a line pattern.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public Dash(float length) {
        super(length);
    }
}
