// Stand-in for the Google Maps SDK (drawn by the Play services app, which no machine here has): a gap in a line pattern.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) {
        super(length);
    }
}
