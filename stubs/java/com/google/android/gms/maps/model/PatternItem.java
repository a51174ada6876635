// Stand-in for the Google Maps SDK (drawn by the Play services app, which no machine here has): one element of a line pattern: a dash, a gap (with their length in px) or a dot.
package com.google.android.gms.maps.model;

public class PatternItem {
    public final Float length;

    PatternItem(Float length) {
        this.length = length;
    }
}
