/*
 * Translates Maticoo rewarded video callbacks into mediation listener calls through a
 * RewardedRegistry. Load success and failure are passed to the registry's loads table by placement
 * id. Click, start, reward and close events go to each still-alive ad in the listeners table for
 * that placement whose placementId matches. Close removes the placement's entry, so events after
 * it reach none of those ads.
 */
package com.yandex.mobile.ads.mediation.maticoo

import com.maticoo.sdk.ad.utils.error.Error
import com.maticoo.sdk.ad.video.RewardedVideoListener

class MaticooRewardedListener(
    private val adRegistry: RewardedRegistry,
) : RewardedVideoListener() {

    /**
     * One SDK click is reported as both a click and leaving the application.
     */
    override fun onRewardedVideoAdClicked(pid: String) {
        adRegistry.listeners.byPlacement[pid]?.forEach { reference ->
            val ad = reference.get()
            if (ad != null && ad.placementId == pid) {
                ad.listener.onRewardedAdClicked()
                ad.listener.onRewardedAdLeftApplication()
            }
        }
    }

    override fun onRewardedVideoAdLoadSuccess(pid: String) = adRegistry.loads.onLoadSuccess(pid)

    override fun onRewardedVideoAdClosed(pid: String) {
        // The entry is removed before iterating, so each ad is dismissed once and its entry is
        // cleared for the next show.
        adRegistry.listeners.byPlacement.remove(pid)?.forEach { reference ->
            val ad = reference.get()
            if (ad != null && ad.placementId == pid) {
                ad.listener.onRewardedAdDismissed()
            }
        }
    }

    override fun onRewardedVideoAdLoadFailed(pid: String, e: Error) = adRegistry.loads.onLoadFailed(pid, e.code, e.message)

    /**
     * The start of video playback is reported as the ad being shown.
     */
    override fun onRewardedVideoAdStarted(pid: String) {
        adRegistry.listeners.byPlacement[pid]?.forEach { reference ->
            val ad = reference.get()
            if (ad != null && ad.placementId == pid) {
                ad.listener.onRewardedAdShown()
            }
        }
    }

    // Show failures are not forwarded to the listeners.
    override fun onRewardedVideoAdShowFailed(pid: String, e: Error) {}

    override fun onRewardedVideoAdRewarded(pid: String) {
        adRegistry.listeners.byPlacement[pid]?.forEach { reference ->
            val ad = reference.get()
            if (ad != null && ad.placementId == pid) {
                // No reward details are passed; the reward is reported as null.
                ad.listener.onRewarded(null)
            }
        }
    }
}
