/*
 * Implements g0 by forwarding results to a banner adapter listener, ignoring the placement id. A
 * failure passes the mediated error to onAdFailedToLoad. A success casts source to zmb and reports
 * its a field through onAdLoaded.
 */
package com.yandex.mobile.ads.mediation.maticoo;

import com.monetization.ads.mediation.banner.MediatedBannerAdapter;
import com.monetization.ads.mediation.base.MediatedAdRequestError;

public final class zmz implements g0 {
    public final zmy a;
    public final MediatedBannerAdapter.MediatedBannerAdapterListener b;

    public zmz(zmy source, MediatedBannerAdapter.MediatedBannerAdapterListener listener) {
        this.a = source;
        this.b = listener;
    }

    @Override
    public final void a(String placementId, MediatedAdRequestError error) {
        this.b.onAdFailedToLoad(error);
    }

    @Override
    public final void a(String placementId) {
        this.b.onAdLoaded(((zmb) a).a);
    }
}
