/*
 * Loads and shows a Chartboost interstitial for the mediation layer. loadInterstitial parses the
 * extras, requires app identifiers, and creates an InterstitialLoader from the shared factory. It
 * passes the loader the identifiers, consent flags, mediation version and a bridge to the
 * listener. showInterstitial, isLoaded and getAdObject then all work through that loader and its
 * interstitial field. Setup errors reach the listener rather than the caller.
 */
package com.yandex.mobile.ads.mediation.chartboost;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chartboost.sdk.ads.Interstitial;
import com.monetization.ads.mediation.base.MediatedAdRequestError;
import com.monetization.ads.mediation.base.MediatedAdapterInfo;
import com.monetization.ads.mediation.base.model.MediatedAdObject;
import com.monetization.ads.mediation.base.model.MediatedAdObjectInfo;
import com.monetization.ads.mediation.interstitial.MediatedInterstitialAdapter;

import java.util.Map;

public abstract class InterstitialAdapterBase extends MediatedInterstitialAdapter {

    @NonNull
    public final AdapterInfoProvider adapterInfoProvider;

    @NonNull
    public final MediatedErrorMapper errorMapper = new MediatedErrorMapper();

    @NonNull
    public final LocationResolver identifierMapper;

    @NonNull
    public final InterstitialLoaderFactory factory;

    /**
     * Replaced on every load that passes validation and cleared by onInvalidate; showInterstitial
     * and isLoaded treat null as nothing loaded.
     */
    @Nullable
    public InterstitialLoader loader;


    public InterstitialAdapterBase() {
        final ChartboostSdkVersionProvider sdkVersionSource = new ChartboostSdkVersionProvider();
        adapterInfoProvider = new AdapterInfoProvider(sdkVersionSource);
        identifierMapper = new LocationResolver();
        factory = AdapterComponents.getInterstitialFactory();
    }


    /**
     * Only drops references; the interstitial object itself receives no call here.
     */
    @Override
    public void onInvalidate() {
        final InterstitialLoader loader = this.loader;
        if (loader != null) {
            loader.interstitial = null;
        }
        this.loader = null;
    }


    @Override
    public void loadInterstitial(
            @NonNull final Context context,
            @NonNull final MediatedInterstitialAdapterListener listener,
            @NonNull final Map<String, ? extends Object> localExtras,
            @NonNull final Map<String, String> serverExtras
    ) {
        final ChartboostMediationDataParser request = new ChartboostMediationDataParser(
                localExtras,
                serverExtras
        );
        try {
            final ChartboostIdentifiers identifiers = request.getIdentifiers();
            // No size is involved for interstitials, so identifiers are the only required input. A
            // null stops the load before any loader is created.
            if (identifiers == null) {
                final String message = "Invalid ad request parameters: identifiers is null";
                final MediatedAdRequestError error = MediatedErrorMapper.createInvalidRequestError(message);
                listener.onInterstitialFailedToLoad(error);
                return;
            }

            final InterstitialLoader loader = factory.createInterstitialLoader(context);
            // Stored before load starts, so show, isLoaded and getAdObject see this loader even
            // while the ad is still caching.
            this.loader = loader;

            final InterstitialListenerBridge bridge = new InterstitialListenerBridge(
                    listener,
                    errorMapper
            );

            final String appId = identifiers.appId;
            final String appSignature = identifiers.appSignature;
            // A request without a location falls back to the literal location "Default".
            final String location = identifiers.location == null ? "Default" : identifiers.location;
            final Boolean gdprConsent = request.getGdprConsent();
            final Boolean coppaRequired = request.getCoppaRequired();
            final String mediationVersion = request.getMediationVersion();

            loader.load(
                    appId,
                    appSignature,
                    location,
                    gdprConsent,
                    coppaRequired,
                    mediationVersion,
                    bridge
            );
        } catch (Throwable error) {
            // Any Throwable becomes an internal error; a null message is replaced with "Unknown
            // reason".
            final MediatedAdRequestError mapped = MediatedErrorMapper.createInternalError(error.getMessage());
            listener.onInterstitialFailedToLoad(mapped);
        }
    }

    @Override
    public void showInterstitial(@NonNull final Activity activity) {
        // A call before any load, or after onInvalidate, does nothing.
        if (loader != null) loader.show();
    }

    @NonNull
    @Override
    public MediatedAdapterInfo getAdapterInfo() {
        return adapterInfoProvider.buildAdapterInfo();
    }

    @Override
    public boolean isLoaded() {
        // True only when all three hold: a loader exists, its interstitial exists, and the SDK
        // reports that ad as cached.
        return loader != null && loader.interstitial != null && loader.interstitial.isCached();
    }

    @Nullable
    @Override
    public MediatedAdObject getAdObject() {
        final Interstitial interstitial = loader == null
                ? null : loader.interstitial;
        return interstitial == null
                ? null : new MediatedAdObject(interstitial, new MediatedAdObjectInfo.Builder().build());
    }
}
