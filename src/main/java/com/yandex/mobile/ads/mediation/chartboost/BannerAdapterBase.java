/*
 * Loads a Chartboost banner for the mediation layer. loadBanner parses the extras, resolves the
 * app identifiers and a banner size, asks the shared banner factory for a BannerLoader, and gives
 * it a bridge to the mediation listener. The loader keeps the Banner it creates; getAdObject
 * exposes that banner and onInvalidate detaches it. Invalid parameters, and any Throwable during
 * setup, reach the listener through onAdFailedToLoad instead of being thrown to the caller.
 */
package com.yandex.mobile.ads.mediation.chartboost;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chartboost.sdk.ads.Banner;
import com.monetization.ads.mediation.banner.MediatedBannerAdapter;
import com.monetization.ads.mediation.base.MediatedAdRequestError;
import com.monetization.ads.mediation.base.MediatedAdapterInfo;
import com.monetization.ads.mediation.base.model.MediatedAdObject;
import com.monetization.ads.mediation.base.model.MediatedAdObjectInfo;

import java.util.Map;

public abstract class BannerAdapterBase extends MediatedBannerAdapter {

    public final AdapterInfoProvider adapterInfoProvider;
    public final MediatedErrorMapper errorMapper = new MediatedErrorMapper();
    public final LocationResolver identifierMapper;
    public final BannerLoaderFactory factory;
    public final BannerSizeResolver sizeResolver = new BannerSizeResolver();
    /**
     * Replaced on each load that gets past validation and cleared by onInvalidate; null means no
     * banner is available to expose.
     */
    public BannerLoader loader;


    public BannerAdapterBase() {
        final ChartboostSdkVersionProvider sdkVersionSource = new ChartboostSdkVersionProvider();
        adapterInfoProvider = new AdapterInfoProvider(sdkVersionSource);
        identifierMapper = new LocationResolver();
        factory = AdapterComponents.getBannerFactory();
    }


    /**
     * Detaches the banner, then clears both the loader's banner and this field, so a later
     * getAdObject returns null. With no loader, it only clears the field.
     */
    @Override
    public void onInvalidate() {
        final BannerLoader loader = this.loader;
        if (loader != null) {
            final Banner banner = loader.banner;
            if (banner != null) {
                banner.detach();
            }
            loader.banner = null;
        }
        this.loader = null;
    }


    @Override
    public void loadBanner(
            @NonNull final Context context,
            @NonNull final MediatedBannerAdapterListener listener,
            @NonNull final Map<String, ? extends Object> localExtras,
            @NonNull final Map<String, String> serverExtras
    ) {
        final ChartboostMediationDataParser request = new ChartboostMediationDataParser(
                localExtras,
                serverExtras
        );
        try {
            final ChartboostIdentifiers identifiers = request.getIdentifiers();

            final Banner.BannerSize bannerSize = sizeResolver.resolveSize(request);

            // Either missing value stops the load before any loader is created. The request error
            // message prints both values, so the missing one shows as null.
            if (identifiers == null || bannerSize == null) {
                final String message = "Invalid ad request parameters: " +
                        "identifiers - " + identifiers + ", " +
                        "size - " + bannerSize;
                final MediatedAdRequestError error = MediatedErrorMapper.createInvalidRequestError(message);
                listener.onAdFailedToLoad(error);
                return;
            }

            final BannerLoader loader = factory.createBannerLoader(context, bannerSize);
            // Stored before loading starts, so onInvalidate and getAdObject can reach the banner
            // this loader creates.
            this.loader = loader;

            final BannerListenerBridge bridge = new BannerListenerBridge(listener, errorMapper);

            final String appId = identifiers.getAppId();
            final String appSignature = identifiers.getAppSignature();
            final String location = LocationResolver.getBannerLocation(identifiers);
            final Boolean gdprConsent = request.getGdprConsent();
            final Boolean coppaRequired = request.getCoppaRequired();
            final String mediationVersion = request.getMediationVersion();
            loader.loadBanner(
                    appId,
                    appSignature,
                    location,
                    gdprConsent,
                    coppaRequired,
                    mediationVersion,
                    bridge
            );
        } catch (Throwable error) {
            // Any Throwable from parsing, size resolution or the loader's synchronous work becomes
            // an internal error; a null exception message becomes "Unknown reason".
            final MediatedAdRequestError mapped = MediatedErrorMapper.createInternalError(error.getMessage());
            listener.onAdFailedToLoad(mapped);
        }
    }


    @NonNull
    @Override
    public MediatedAdapterInfo getAdapterInfo() {
        return adapterInfoProvider.buildAdapterInfo();
    }

    @Nullable
    @Override
    public MediatedAdObject getAdObject() {
        // Returns null until the loader has built a banner; after that it wraps the banner with
        // empty object info.
        final Banner banner = loader == null
                ? null : loader.banner;
        return banner == null
                ? null : new MediatedAdObject(banner, new MediatedAdObjectInfo.Builder().build());
    }
}
