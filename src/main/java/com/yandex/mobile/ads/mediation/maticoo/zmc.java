/*
 * Turns banner SDK callbacks into calls on the zmw held in a. Load success and failure go to a.a,
 * while show and click events go through the zmz found at a.b.a to its banner adapter listener.
 */
package com.yandex.mobile.ads.mediation.maticoo;

import android.view.View;

import com.maticoo.sdk.ad.banner.BannerAdListener;

public final class zmc extends BannerAdListener {

    public final zmw a;

    public zmc(zmw adapterHolder) {
        this.a = adapterHolder;
    }

    @Override
    public final void onBannerAdReady(String placementId, View view) {
        a.a.a(placementId);
    }

    @Override
    public final void onBannerAdFailed(String placementId, com.maticoo.sdk.ad.utils.error.Error error) {
        zmw adapterHolder = this.a;
        int code = error.getCode();
        String message = error.getMessage();
        adapterHolder.a.a(placementId, code, message);
    }

    @Override
    public final void onBannerAdShow(String placementId) {
        // The zmz at a.b.a is read on every callback, so while it is null an impression is not
        // reported.
        zmz callbackHolder = this.a.b.a;
        if (callbackHolder != null) {
            callbackHolder.b.onAdImpression();
        }
    }

    @Override
    public final void onBannerAdClicked(String placementId) {
        zmz clickedHolder = this.a.b.a;
        if (clickedHolder != null) {
            clickedHolder.b.onAdClicked();
        }
        // A click is reported as a click followed by leaving the application, each after its own
        // null check of a.b.a.
        zmz callbackHolder = this.a.b.a;
        if (callbackHolder != null) {
            callbackHolder.b.onAdLeftApplication();
        }
    }
}
