/*
 * Wraps a MaticooFunctionHolder as a plain (NativeAd) -> Unit function, forwarding each ad to the
 * holder's handler, which is read at call time.
 */
package com.yandex.mobile.ads.mediation.maticoo

import com.maticoo.sdk.ad.nativead.NativeAd

internal class MaticooNativeAdLambda(
    private val callback: MaticooFunctionHolder
) : (NativeAd) -> Unit {

    override fun invoke(ad: NativeAd) {
        callback.handler.invoke(ad)
    }
}
