/*
 * Holds one instance of each ad-format factory, created when the class is first loaded, and hands
 * it out through main-thread getters. Because of this, every banner, interstitial and rewarded
 * adapter in the process reaches the same factory and whatever that factory keeps.
 */
package com.yandex.mobile.ads.mediation.chartboost;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

// Shared factories used by the adapters
public abstract class AdapterComponents {


    /**
     * The fields are public too, so callers may read them directly; each getter returns the same
     * object as its field.
     */
    @NonNull
    public static final BannerLoaderFactory bannerFactory = new BannerLoaderFactory();

    @NonNull
    public static final InterstitialLoaderFactory interstitialFactory = new InterstitialLoaderFactory();

    @NonNull
    public static final RewardedAdFactoryProvider rewardedFactory = new RewardedAdFactoryProvider();


    @NonNull
    @MainThread
    public static BannerLoaderFactory getBannerFactory() {
        return bannerFactory;
    }

    @NonNull
    @MainThread
    public static InterstitialLoaderFactory getInterstitialFactory() {
        return interstitialFactory;
    }

    @NonNull
    @MainThread
    public static RewardedAdFactoryProvider getRewardedFactory() {
        return rewardedFactory;
    }
}
