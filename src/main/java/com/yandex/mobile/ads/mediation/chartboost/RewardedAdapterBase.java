/*
 * Loads and shows a Chartboost rewarded ad for the mediation layer. loadRewardedAd parses the
 * extras, requires app identifiers, and defaults the location. It then creates a RewardedLoader
 * from the shared provider and starts it with consent flags, the mediation version and a bridge to
 * the listener. showRewardedAd, isLoaded and getAdObject read the loader's rewarded field
 * afterwards. Failures during setup are delivered through onRewardedAdFailedToLoad.
 */
package com.yandex.mobile.ads.mediation.chartboost;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chartboost.sdk.ads.Rewarded;
import com.monetization.ads.mediation.base.MediatedAdRequestError;
import com.monetization.ads.mediation.base.MediatedAdapterInfo;
import com.monetization.ads.mediation.base.model.MediatedAdObject;
import com.monetization.ads.mediation.base.model.MediatedAdObjectInfo;
import com.monetization.ads.mediation.rewarded.MediatedRewardedAdapter;
import com.monetization.ads.mediation.rewarded.MediatedRewardedAdapterListener;

import java.util.Map;

public abstract class RewardedAdapterBase extends MediatedRewardedAdapter {

    @NonNull
    public final AdapterInfoProvider adapterInfoProvider;

    @NonNull
    public final MediatedErrorMapper errorMapper = new MediatedErrorMapper();

    @NonNull
    public final LocationResolver identifierMapper;

    @NonNull
    public final RewardedAdFactoryProvider factory;

    /**
     * Replaced on every load that passes validation and cleared by onInvalidate; null means
     * nothing can be shown.
     */
    @Nullable
    public RewardedLoader loader;


    public RewardedAdapterBase() {
        final ChartboostSdkVersionProvider sdkVersionSource = new ChartboostSdkVersionProvider();
        adapterInfoProvider = new AdapterInfoProvider(sdkVersionSource);
        identifierMapper = new LocationResolver();
        factory = AdapterComponents.getRewardedFactory();
    }


    /**
     * Only drops references; the rewarded object itself receives no call.
     */
    @Override
    public void onInvalidate() {
        final RewardedLoader loader = this.loader;
        if (loader != null) {
            loader.rewarded = null;
        }
        this.loader = null;
    }


    @Override
    public void loadRewardedAd(
            @NonNull final Context context,
            @NonNull final MediatedRewardedAdapterListener listener,
            @NonNull final Map<String, ? extends Object> localExtras,
            @NonNull final Map<String, String> serverExtras
    ) {
        final ChartboostMediationDataParser request = new ChartboostMediationDataParser(
                localExtras,
                serverExtras
        );
        try {
            final ChartboostIdentifiers identifiers = request.getIdentifiers();
            // Without identifiers the load stops here with a request error, before any loader is
            // created or stored.
            if (identifiers == null) {
                final String message = "Invalid ad request parameters: identifiers is null";
                final MediatedAdRequestError error = MediatedErrorMapper
                        .createInvalidRequestError(message);
                listener.onRewardedAdFailedToLoad(error);
                return;
            }

            // A missing location becomes "Default"; this is resolved before loader creation, so
            // the loader never receives null.
            final String location = identifiers.location == null ? "Default" : identifiers.location;
            final RewardedLoader loader = factory.createRewardedAdLoader(context);
            // Stored before load starts, so isLoaded and showRewardedAd reach this loader while
            // caching is still in progress.
            this.loader = loader;
            final RewardedListenerBridge bridge = new RewardedListenerBridge(
                    listener,
                    errorMapper
            );
            loader.load(
                    identifiers.appId,
                    identifiers.appSignature,
                    location,
                    request.getGdprConsent(),
                    request.getCoppaRequired(),
                    request.getMediationVersion(),
                    bridge
            );
        } catch (Throwable error) {
            // Any Throwable, including one thrown by the factory or the loader, becomes an
            // internal error, with "Unknown reason" for a null message.
            final MediatedAdRequestError mapped = MediatedErrorMapper.createInternalError(error.getMessage());
            listener.onRewardedAdFailedToLoad(mapped);
        }
    }

    @Override
    public void showRewardedAd(@NonNull final Activity activity) {
        // Does nothing when no load has created a loader, or after onInvalidate.
        if (loader != null) loader.show();
    }

    @NonNull
    @Override
    public MediatedAdapterInfo getAdapterInfo() {
        return adapterInfoProvider.buildAdapterInfo();
    }

    @Override
    public boolean isLoaded() {
        // Requires a loader, its rewarded object, and the SDK reporting that ad as cached.
        return loader != null && loader.rewarded != null && loader.rewarded.isCached();
    }

    @Nullable
    @Override
    public MediatedAdObject getAdObject() {
        // Returns null while no rewarded object exists; otherwise it wraps the object with empty
        // object info.
        final Rewarded rewarded = loader == null ? null : loader.rewarded;
        return rewarded == null
                ? null
                : new MediatedAdObject(rewarded, new MediatedAdObjectInfo.Builder().build());
    }
}
