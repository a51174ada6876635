/*
 * Relays load success or failure to the mediation rewarded listener only when the event's
 * placement id equals this adapter's own; events for other placements are ignored.
 */
package com.yandex.mobile.ads.mediation.maticoo

import com.monetization.ads.mediation.base.MediatedAdRequestError
import com.monetization.ads.mediation.rewarded.MediatedRewardedAdapterListener

class RewardedListenerAdapter(
    private val placementId: String,
    private val listener: MediatedRewardedAdapterListener,
) : LoadListener {
    override fun onAdFailed(placementId: String, error: MediatedAdRequestError) {
        if (this.placementId == placementId) {
            listener.onRewardedAdFailedToLoad(error)
        }
    }

    override fun onAdLoaded(placementId: String) {
        if (this.placementId == placementId) {
            listener.onRewardedAdLoaded()
        }
    }
}
