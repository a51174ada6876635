/*
 * Routes Maticoo interstitial callbacks to the ads registered in the owner's ListenerBroker, keyed
 * by placement id. Load success and failure go straight to owner.loads. Click, display and close
 * events go to owner.listeners, reaching each weakly held ad under that placement that is still
 * alive and whose placementId matches. Close also removes the placement's entry, so later events
 * for that placement reach no ad until one is added again.
 */
package com.yandex.mobile.ads.mediation.maticoo

import com.maticoo.sdk.ad.interstitial.InterstitialAdListener
import com.maticoo.sdk.ad.utils.error.Error

class MaticooInterstitialListener(
    private val owner: ListenerBroker,
) : InterstitialAdListener() {

    override fun onAdClicked(placementId: String) {
        // A single SDK click is reported as two mediation events: the click, and the user leaving
        // the application.
        owner.listeners.byPlacement[placementId]?.forEach { reference ->
            val ad = reference.get()
            // A reference whose ad has been garbage-collected yields null and is skipped without
            // error.
            if (ad != null && ad.placementId == placementId) {
                ad.listener.onInterstitialClicked()
                ad.listener.onInterstitialLeftApplication()
            }
        }
    }

    override fun onAdLoadSuccess(pid: String) = owner.loads.onLoaded(pid)

    override fun onAdClosed(placementId: String) {
        // The entry is removed before iterating, so a second close for the same placement finds
        // nothing and dismisses no ad twice.
        owner.listeners.byPlacement.remove(placementId)?.forEach { reference ->
            val ad = reference.get()
            if (ad != null && ad.placementId == placementId) {
                ad.listener.onInterstitialDismissed()
            }
        }
    }

    override fun onAdLoadFailed(pid: String, e: Error) = owner.loads.onFailed(pid, e.code, e.message)

    override fun onAdDisplayed(pid: String) {
        owner.listeners.byPlacement[pid]?.forEach { reference ->
            val ad = reference.get()
            if (ad != null && ad.placementId == pid) {
                ad.listener.onInterstitialShown()
            }
        }
    }

    // Display failures are not forwarded to the listeners.
    override fun onAdDisplayFailed(p: String, e: Error) {}
}
