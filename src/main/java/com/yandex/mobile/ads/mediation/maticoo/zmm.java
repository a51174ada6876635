/*
 * Receives native ad SDK callbacks and reports them to the MediatedNativeAdapterListener at a.c.
 * On a successful load it hands the raw NativeAd to b and wraps it in a zmk holder. It then builds
 * mediated assets and reports a content ad m, made from the holder, the assets and an a0 handle,
 * through onContentAdLoaded. Load and display failures both end in onAdFailedToLoad. The error is
 * a fixed code-0 unknown reason when the SDK gives none, and otherwise one built by a.b from the
 * SDK code and message.
 */
package com.yandex.mobile.ads.mediation.maticoo;

import android.content.Context;

import com.maticoo.sdk.ad.nativead.NativeAd;
import com.maticoo.sdk.ad.nativead.NativeAdListener;
import com.monetization.ads.mediation.base.MediatedAdRequestError;
import com.monetization.ads.mediation.nativeads.MediatedNativeAdAssets;
import com.monetization.ads.mediation.nativeads.MediatedNativeAdImage;
import com.monetization.ads.mediation.nativeads.MediatedNativeAdapterListener;
import com.monetization.ads.mediation.nativeads.assets.DefaultMediatedAssetFactory;

import kotlin.jvm.functions.Function1;

public final class zmm extends NativeAdListener {

    public final e0 a;
    public final Function1 b;

    public zmm(e0 context, zmn callback) {
        this.a = context;
        this.b = callback;
    }

    @Override
    public final void onAdLoadSuccess(String placementId, NativeAd nativeAdValue) {
        // A success callback without an ad is treated as a failed load with code 0, and nothing
        // else is built.
        if (nativeAdValue == null) {
            MediatedNativeAdapterListener listener = this.a.c;
            listener.onAdFailedToLoad(new MediatedAdRequestError(0, "Unknown reason"));
            return;
        }

        // b sees the ad before any assets are built or the content ad is reported.
        this.b.invoke(nativeAdValue);
        zml adWrapper = new zml(nativeAdValue);
        zmk nativeAdHolder = new zmk(adWrapper, nativeAdValue, new c(), new c0(), new l());

        e0 adapterContext = this.a;
        Context context = adapterContext.a;
        // The factory is made from the adapter's context and only supplies the default sponsored
        // text below.
        DefaultMediatedAssetFactory assetFactory = new DefaultMediatedAssetFactory(context, null, null, 6, null);

        MediatedNativeAdAssets.Builder assetsBuilder = new MediatedNativeAdAssets.Builder();
        MediatedNativeAdImage icon;

        String imageUrl = nativeAdValue.getIcon().getUrl();

        // The icon image is built only when the SDK icon has a URL, with the icon's drawable
        // attached; without a URL the assets carry no icon.
        if (imageUrl != null) {
            icon = new MediatedNativeAdImage.Builder(imageUrl).setDrawable(nativeAdValue.getIcon().getDrawable()).build();
        } else {
            icon = null;
        }
        MediatedNativeAdAssets assets = assetsBuilder.setIcon(icon)
                .setTitle(nativeAdValue.getHeadline())
                .setBody(nativeAdValue.getBody())
                .setCallToAction(nativeAdValue.getCallToAction())
                .setSponsored(assetFactory.makeDefaultSponsored())
                .build();

        a0 nativeAdHandle = new a0(nativeAdHolder);

        m contentAd = new m(nativeAdHolder, assets, nativeAdHandle);

        adapterContext.c.onContentAdLoaded(contentAd);
    }

    @Override
    public final void onAdLoadFailed(String placementId, com.maticoo.sdk.ad.utils.error.Error error) {
        e0 adapterContext = this.a;
        MediatedNativeAdapterListener listener = adapterContext.c;
        MediatedAdRequestError requestError;
        if (error == null) {
            requestError = new MediatedAdRequestError(0, "Unknown reason");
        } else {
            requestError = adapterContext.b.a(error.getCode(), error.getMessage());
        }
        listener.onAdFailedToLoad(requestError);
    }

    @Override
    public final void onAdDisplayed(String placementId) {
        this.a.c.onAdImpression();
    }

    @Override
    public final void onAdDisplayFailed(String placementId, com.maticoo.sdk.ad.utils.error.Error error) {
        e0 adapterContext = this.a;
        MediatedNativeAdapterListener listener = adapterContext.c;
        MediatedAdRequestError requestError;
        if (error == null) {
            requestError = new MediatedAdRequestError(0, "Unknown reason");
        } else {
            requestError = adapterContext.b.a(error.getCode(), error.getMessage());
        }
        // A display failure is mapped exactly like a load failure and reported through the same
        // onAdFailedToLoad call.
        listener.onAdFailedToLoad(requestError);
    }

    @Override
    public final void onAdClicked(String placementId) {
        e0 adapterContext = this.a;
        // A click is reported as a click followed by leaving the application.
        adapterContext.c.onAdClicked();
        adapterContext.c.onAdLeftApplication();
    }
}
