/*
 * Adapts the network's native ads to the mediation native interface. loadAd checks for an
 * Activity, parses the identifiers and derives muting from ad_sound_enabled. It then gives a
 * NativeLoadCoroutine to the scope holder, which initializes the SDK and leads on to load. load
 * chains its callbacks: NativeLoadListener reports through the token holder's result handler, and
 * NativeAdLoadedCallback passes the ad to NativeAdReceiver. NativeAdAssigner then stores that ad
 * in nativeAd, where getAdObject reads it.
 */
package com.yandex.mobile.ads.mediation.maticoo

import android.app.Activity
import android.content.Context
import com.maticoo.sdk.ad.nativead.AdLoader
import com.maticoo.sdk.ad.nativead.NativeAd
import com.maticoo.sdk.ad.nativead.NativeAdOptions
import com.maticoo.sdk.ad.video.VideoOptions
import com.monetization.ads.mediation.base.MediatedAdapterInfo
import com.monetization.ads.mediation.base.model.MediatedAdObject
import com.monetization.ads.mediation.base.model.MediatedAdObjectInfo
import com.monetization.ads.mediation.nativeads.MediatedNativeAdapter
import com.monetization.ads.mediation.nativeads.MediatedNativeAdapterListener

abstract class MaticooNativeAdapter : MediatedNativeAdapter() {
    private val components = MaticooDependencies.nativeComponents()
    private val errorFactory = AdErrorFactory()
    private val tokenHolder = NativeTokenHolder()

    private var adUnitId: String? = null
    /**
     * Internal so that NativeAdAssigner can set it; it stays null until an ad is delivered, and
     * until then getAdObject returns null.
     */
    internal var nativeAd: NativeAd? = null

    private val scopeHolder = MaticooDependencies.scopeHolder()

    override fun getAdapterInfo(): MediatedAdapterInfo {
        return MediatedAdapterInfo.Builder()
            .setAdapterVersion("1.8.5.10")
            .setNetworkName("maticoo")
            .setNetworkSdkVersion("1.8.5.10")
            .build()
    }

    // Called once the SDK is initialized; the loaded ad is kept for getAdObject.
    internal fun load(
        context: Context,
        placementId: String,
        startMuted: Boolean,
        listener: MediatedNativeAdapterListener,
    ) {
        val resultHandler = tokenHolder.create(context, errorFactory, listener, NativeAssetsMapper())
        val nativeApi = components.nativeApi
        val adReceiver = NativeAdReceiver(context, nativeApi, NativeAdAssigner(this))
        val loadListener = NativeLoadListener(resultHandler, NativeAdLoadedCallback(adReceiver))
        val videoOptions = VideoOptions.Builder().setStartMuted(startMuted).build()
        val nativeAdOptions = NativeAdOptions.Builder().setLoadListener(loadListener).build()
        // The muting choice and the load listener are attached before build, and loadAd then
        // starts the request.
        AdLoader.Builder(context, placementId)
            .setVideoOptions(videoOptions)
            .setNativeAdOptions(nativeAdOptions)
            .build()
            .loadAd()
    }

    override fun getAdObject(): MediatedAdObject? {
        val ad = nativeAd ?: return null
        return MediatedAdObject(
            ad,
            MediatedAdObjectInfo.Builder()
                .setAdUnitId(adUnitId)
                .build(),
        )
    }

    override fun loadAd(
        context: Context,
        listener: MediatedNativeAdapterListener,
        extras: Map<String, Any>,
        serverParams: Map<String, String>,
    ) {
        // Fails at once without an Activity, and the SDK is not touched in that case.
        if (context !is Activity) {
            listener.onAdFailedToLoad(
                errorFactory.create("Zmaticoo SDK requires an Activity context to initialize"),
            )
            return
        }

        try {
            val identifiers = ParamsParser(extras, serverParams).parseIdentifiers()
            if (identifiers == null) {
                listener.onAdFailedToLoad(
                    errorFactory.create("Zmaticoo SDK requires appKey/instanceId parameter to initialize"),
                )
                return
            }
            val appId = identifiers.appKey
            val placementId = identifiers.placementId
            // Recorded before loading starts, so getAdObject can report the unit id.
            adUnitId = placementId
            // Muted unless ad_sound_enabled parses as true. parseBoolean ignores case, so "TRUE"
            // enables sound, while a missing value or one such as "1" mutes.
            val needsMute = !java.lang.Boolean.parseBoolean(serverParams["ad_sound_enabled"])
            val loadCallback = NativeLoadCoroutine(
                adapter = this,
                context = context,
                placementId = placementId,
                shouldMute = needsMute,
                listener = listener,
            )
            scopeHolder.initialize(
                context = context,
                appId = appId,
                callback = loadCallback,
            )
        } catch (throwable: Throwable) {
            // Any exception from parsing or setup becomes a load failure carrying its message,
            // which may be null.
            listener.onAdFailedToLoad(errorFactory.create(throwable.message))
        }
    }
}
