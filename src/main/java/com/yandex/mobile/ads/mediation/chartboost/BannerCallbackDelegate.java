/*
 * Forwards each Chartboost banner callback to a delegate that is assigned later, and drops events
 * while no delegate is set. This lets a Banner be constructed with a callback before the listener
 * that needs that Banner exists. BannerLoader passes this object to the Banner constructor, then
 * builds BannerEventListener from the banner and assigns it here.
 */
package com.yandex.mobile.ads.mediation.chartboost;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

public final class BannerCallbackDelegate implements BannerCallback {


    /**
     * Делегат устанавливается после создания.
     */
    public @Nullable BannerCallback delegate;

    @Override
    public final void onAdLoaded(@NonNull CacheEvent event, @Nullable CacheError error) {
        // Reads the field once, so the null check and the call use the same reference; every
        // method below follows the same pattern.
        BannerCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdLoaded(event, error);
        }
    }

    @Override
    public final void onAdRequestedToShow(@NonNull ShowEvent event) {
        BannerCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdRequestedToShow(event);
        }
    }

    @Override
    public final void onAdShown(@NonNull ShowEvent event, @Nullable ShowError error) {
        BannerCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdShown(event, error);
        }
    }

    @Override
    public final void onAdClicked(@NonNull ClickEvent event, @Nullable ClickError error) {
        BannerCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdClicked(event, error);
        }
    }

    /**
     * Like every other callback here, an impression that arrives before the delegate is assigned
     * is lost.
     */
    @Override
    public final void onImpressionRecorded(@NonNull ImpressionEvent event) {
        BannerCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onImpressionRecorded(event);
        }
    }
}
