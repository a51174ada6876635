// Stand-in for Yandex Mobile Ads (ad service, not on these machines): initializing calls back at once.
package com.yandex.mobile.ads.common;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, InitializationListener listener) {
        listener.onInitializationCompleted();
    }
}
