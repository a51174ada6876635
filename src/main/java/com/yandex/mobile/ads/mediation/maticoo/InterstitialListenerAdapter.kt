/*
 * Relays load results to the mediation interstitial listener, but only for events whose placement
 * id equals the one given at construction. Events for any other placement are dropped silently, so
 * one registry can serve several adapters.
 */
package com.yandex.mobile.ads.mediation.maticoo

import com.monetization.ads.mediation.base.MediatedAdRequestError
import com.monetization.ads.mediation.interstitial.MediatedInterstitialAdapter

class InterstitialListenerAdapter(
    private val placementId: String,
    private val listener: MediatedInterstitialAdapter.MediatedInterstitialAdapterListener,
) : LoadListener {
    override fun onAdFailed(placementId: String, error: MediatedAdRequestError) {
        if (this.placementId == placementId) {
            listener.onInterstitialFailedToLoad(error)
        }
    }

    override fun onAdLoaded(placementId: String) {
        if (this.placementId == placementId) {
            listener.onInterstitialLoaded()
        }
    }
}
