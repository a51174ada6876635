/*
 * Passes loader-side interstitial events to the mediation listener. On load failure it translates
 * the Chartboost error code into a mediation error; the other events are forwarded unchanged.
 */
package com.yandex.mobile.ads.mediation.chartboost;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.monetization.ads.mediation.base.MediatedAdRequestError;
import com.monetization.ads.mediation.interstitial.MediatedInterstitialAdapter;

public final class InterstitialListenerBridge {


    /**
     * Every event of one load goes to this single listener.
     */
    public final MediatedInterstitialAdapter.MediatedInterstitialAdapterListener listener;
    public final MediatedErrorMapper errorMapper;


    public InterstitialListenerBridge(
            @NonNull final MediatedInterstitialAdapter.MediatedInterstitialAdapterListener listener,
            @NonNull final MediatedErrorMapper errorMapper
    ) {
        this.listener = listener;
        this.errorMapper = errorMapper;
    }


    @MainThread
    public final void notifyLoaded() {
        listener.onInterstitialLoaded();
    }

    /**
     * Goes through MediatedErrorMapper.fromChartboostError, so a null message becomes "Unknown
     * reason" and an unrecognised code maps to code 1.
     */
    @MainThread
    public final void notifyFailedToLoad(final int errorCode, @Nullable final String errorMessage) {
        final MediatedAdRequestError error = MediatedErrorMapper.fromChartboostError(errorCode, errorMessage);
        listener.onInterstitialFailedToLoad(error);
    }

    @MainThread
    public final void notifyShown() {
        listener.onInterstitialShown();
    }

    @MainThread
    public final void notifyClicked() {
        listener.onInterstitialClicked();
    }

    @MainThread
    public final void notifyLeftApplication() {
        listener.onInterstitialLeftApplication();
    }
}
