package com.yandex.mobile.ads.mediation.chartboost;

import android.os.Build;

public final class SdkVersionChecker {


    // SDK requires Duration class that is present only on API 26+
    public static boolean isSupported() {
        // VERSION_CODES.O is API 26, Android 8.0; any lower device returns false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
