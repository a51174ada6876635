// Stand-in for Yandex Mobile Ads (ad service, no ad server here): a View that draws nothing;
// every load answers on the main thread that there is no ad to fill.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public class BannerAdView extends View {
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; the real view needs this id to load.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(BannerAdSize adSize) {
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        BannerAdEventListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) l.onAdFailedToLoad(new AdRequestError(4, "No ad to fill"));
        });
    }
}
