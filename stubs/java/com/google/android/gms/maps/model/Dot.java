// Stand-in for the Google Maps SDK (drawn by the Play services app, which no machine here has): a dot in a line pattern.
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {
    public Dot() {
        super(null);
    }
}
