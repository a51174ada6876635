// Stand-in for Yandex Mobile Ads (ad service): the callback of MobileAds.initialize.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
