/*
 * Passes loader-side rewarded ad events to the mediation listener. It converts a Chartboost error
 * code and message into a mediation error on load failure and forwards the other events as they
 * are.
 */
package com.yandex.mobile.ads.mediation.chartboost;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.monetization.ads.mediation.base.MediatedAdRequestError;
import com.monetization.ads.mediation.rewarded.MediatedRewardedAdapterListener;

public final class RewardedListenerBridge {

    public final MediatedRewardedAdapterListener listener;
    public final MediatedErrorMapper errorMapper;


    public RewardedListenerBridge(
            @NonNull final MediatedRewardedAdapterListener listener,
            @NonNull final MediatedErrorMapper errorMapper
    ) {
        this.listener = listener;
        this.errorMapper = errorMapper;
    }


    @MainThread
    public final void notifyLoaded() {
        listener.onRewardedAdLoaded();
    }

    /**
     * Example: a null message with the NO_AD_FOUND code reaches the listener as code 4 with
     * "Unknown reason".
     */
    @MainThread
    public final void notifyFailedToLoad(final int errorCode, @Nullable final String errorMessage) {
        final MediatedAdRequestError error = MediatedErrorMapper.fromChartboostError(errorCode, errorMessage);
        listener.onRewardedAdFailedToLoad(error);
    }

    @MainThread
    public final void notifyShown() {
        listener.onRewardedAdShown();
    }

    @MainThread
    public final void notifyClicked() {
        listener.onRewardedAdClicked();
    }

    @MainThread
    public final void notifyLeftApplication() {
        listener.onRewardedAdLeftApplication();
    }
}
