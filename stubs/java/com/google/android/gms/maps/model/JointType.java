// Stand-in for the Google Maps SDK (drawn by the Play services app, which no machine here has): the line joint kinds.
package com.google.android.gms.maps.model;

public final class JointType {
    public static final int DEFAULT = 0, BEVEL = 1, ROUND = 2;
}
