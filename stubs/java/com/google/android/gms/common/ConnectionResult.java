// Stand-in for Google Play services (device service, not on these machines): the status codes the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
