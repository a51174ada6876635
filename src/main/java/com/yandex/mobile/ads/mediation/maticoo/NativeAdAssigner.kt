/*
 * Stores a delivered NativeAd on the owning adapter; any value that is not a NativeAd fails the
 * cast.
 */
package com.yandex.mobile.ads.mediation.maticoo

import com.maticoo.sdk.ad.nativead.NativeAd

class NativeAdAssigner(
    private val owner: MaticooNativeAdapter,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val nativeAd = value as NativeAd
        owner.nativeAd = nativeAd
    }
}
