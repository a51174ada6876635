// Stand-in for Google Play services' security provider update (device service): the JVM's provider is used as it is.
package com.google.android.gms.security;

import android.content.Context;

public class ProviderInstaller {
    /**
     * Never throws here; Play services throws when it cannot install the provider.
     */
    public static void installIfNeeded(Context context) {
    }
}
