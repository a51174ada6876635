/*
 * Bundles a loaded native ad with the c, c0 and l holders passed in. It adds two zma wrappers, e
 * and f, built from functions that make a NativeAdView and a MediaView for a given Context.
 */
package com.yandex.mobile.ads.mediation.maticoo;

import android.content.Context;

import com.maticoo.sdk.ad.nativead.NativeAd;
import com.maticoo.sdk.ad.nativead.view.MediaView;
import com.maticoo.sdk.ad.nativead.view.NativeAdView;

import kotlin.jvm.functions.Function1;

public final class zmk {

    public final NativeAd a;
    public final c b;
    public final c0 c;
    public final l d;
    public final zma e;
    public final zma f;

    public zmk(zml nativeAdWrapper, NativeAd nativeAd, c adHolder, c0 contentHolder, l mediaHolder) {
        this.a = nativeAd;
        this.b = adHolder;
        this.c = contentHolder;
        this.d = mediaHolder;
        // The functions are only handed to zma here; no view is created in the constructor, and
        // each is made only when its function is invoked with a Context.
        this.e = new zma(new Function1<Context, NativeAdView>() {
            @Override
            public NativeAdView invoke(Context p1) {
                return b(zmk.this, p1);
            }
        });
        this.f = new zma(new Function1<Context, MediaView>() {
            @Override
            public MediaView invoke(Context p1) {
                return a(zmk.this, p1);
            }
        });
    }

    /**
     * Each call returns a new NativeAdView bound to the given context, so repeated calls never
     * share a view.
     */
    public static final NativeAdView b(zmk holder, Context context) {
        return new NativeAdView(context);
    }

    public static final MediaView a(zmk holder, Context context) {
        return new MediaView(context);
    }
}
