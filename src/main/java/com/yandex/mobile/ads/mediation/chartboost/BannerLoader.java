/*
 * Performs one banner load. It checks the device API level, applies consent and starts the
 * Chartboost SDK, then builds a Banner wired to a BannerEventListener. Finally it either reports
 * an already cached banner at once or starts caching. The created Banner stays in the public
 * banner field, which the adapter reads for getAdObject and clears on invalidation.
 */
package com.yandex.mobile.ads.mediation.chartboost;

import android.content.Context;

import androidx.annotation.MainThread;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.ads.Banner;
import com.monetization.ads.mediation.base.MediatedAdRequestError;

public final class BannerLoader {

    /**
     * Null until loadBanner gets past the API-level check; it is set before caching begins.
     */
    public Banner banner;

    public final Context context;
    public final Banner.BannerSize size;
    public final SdkInitializer sdkInitializer;
    public final ChartboostBannerFactory loaderFactory;
    public final MediationFactory mediationFactory;
    public final AdCacheHelper cacheFactory;
    public final SdkVersionChecker versionChecker;

    public BannerLoader(
            final Context context,
            final Banner.BannerSize size,
            final SdkInitializer sdkInitializer,
            final ChartboostBannerFactory loaderFactory,
            final MediationFactory mediationFactory,
            final AdCacheHelper cacheFactory,
            final SdkVersionChecker versionChecker
    ) {
        this.context = context;
        this.size = size;
        this.sdkInitializer = sdkInitializer;
        this.loaderFactory = loaderFactory;
        this.mediationFactory = mediationFactory;
        this.cacheFactory = cacheFactory;
        this.versionChecker = versionChecker;
    }

    @MainThread
    public final void loadBanner(
            final String appId,
            final String appSignature,
            final String location,
            final Boolean gdprConsent,
            final Boolean coppaRequired,
            final String mediationVersion,
            final BannerListenerBridge bridge
    ) {
        // Below the required API level, the request fails at once through the bridge's listener
        // and the SDK is never touched.
        if (!SdkVersionChecker.isSupported()) {
            final String message = "Chartboost SDK is not supported on Android < 8.0 "
                    + "due to usage of java.time.Duration";
            final MediatedAdRequestError error = MediatedErrorMapper.fromChartboostError(1, message);
            bridge.listener.onAdFailedToLoad(error);
            return;
        }

        // Consent values are applied on every load, while the SDK start itself is requested at
        // most once per process.
        sdkInitializer.initialize(context, appId, appSignature, gdprConsent, coppaRequired);

        final BannerCallbackDelegate callbackDelegate = new BannerCallbackDelegate();
        // The mediation metadata combines the type and adapter version from the shared
        // MediationFactory with the mediation version carried in the request.
        final Mediation mediation = new Mediation(
                mediationFactory.mediationType,
                mediationVersion,
                mediationFactory.adapterVersion
        );
        final Banner banner = new Banner(
                context,
                location,
                size,
                callbackDelegate,
                mediation
        );

        final BannerEventListener bannerListener = new BannerEventListener(bridge, banner);
        // The delegate can only be filled in after the Banner exists, because BannerEventListener
        // is built from the banner.
        callbackDelegate.delegate = bannerListener;
        this.banner = banner;
        banner.addOnAttachStateChangeListener(new BannerAttachStateListener(banner));
        final BannerCachedCallback cachedCallback = new BannerCachedCallback(bridge, banner);
        // An already cached banner is reported at once instead of being cached again
        if (banner.isCached()) {
            cachedCallback.invoke();
            return;
        }
        // The load result then arrives later, through callbackDelegate, to BannerEventListener.
        banner.cache();
    }

}
