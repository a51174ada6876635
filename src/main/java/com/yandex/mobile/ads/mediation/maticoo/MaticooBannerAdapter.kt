/*
 * Adapts the network's banner ad to the mediation banner interface. loadBanner checks for an
 * Activity context, parses the app key and placement id, applies consent, and builds a BannerAd
 * that cannot be closed and does not refresh itself. It then asks the scope holder to initialize
 * the SDK with a BannerLoadCallback, whose path leads to load. load registers a listener in the
 * shared loader state and starts the request. The wrapped ad, placement id and listener are kept
 * between calls, so getAdObject can expose the ad and onInvalidate can destroy it and unregister.
 */
package com.yandex.mobile.ads.mediation.maticoo

import android.app.Activity
import android.content.Context
import com.maticoo.sdk.ad.banner.BannerAd
import com.maticoo.sdk.ad.banner.BannerAdOptions
import com.monetization.ads.mediation.banner.MediatedBannerAdapter
import com.monetization.ads.mediation.base.MediatedAdapterInfo
import com.monetization.ads.mediation.base.initialize.MediatedAdapterInitializationResult
import com.monetization.ads.mediation.base.initialize.MediatedAdapterInitializer
import com.monetization.ads.mediation.base.model.MediatedAdObject
import com.monetization.ads.mediation.base.model.MediatedAdObjectInfo

abstract class MaticooBannerAdapter : MediatedBannerAdapter(), MediatedAdapterInitializer {

    /**
     * Set by loadBanner and cleared by onInvalidate; getAdObject returns null whenever this is
     * null.
     */
    private var adWrapper: BannerAdWrapper? = null
    private var adUnitId: String? = null
    private var listenerWrapper: MaticooBannerAdapterListenerImpl? = null

    /**
     * Its loaderState holds the registry and the adapter slot that both load and onInvalidate
     * update.
     */
    private val components = MaticooDependencies.bannerComponents()
    private val scopeHolder = MaticooDependencies.scopeHolder()
    private val initializer = SdkInitializer(scopeHolder)
    private val errorFactory = AdErrorFactory()
    private val consentHandler = MaticooDependencies.consentHandler()

    override fun getAdapterInfo(): MediatedAdapterInfo {
        return MediatedAdapterInfo.Builder()
            .setAdapterVersion("1.8.5.10")
            .setNetworkName("maticoo")
            .setNetworkSdkVersion("1.8.5.10")
            .build()
    }

    override suspend fun initialize(
        context: Context,
        serverParams: Map<String, String>,
    ): MediatedAdapterInitializationResult {
        return initializer.initialize(context, serverParams)
    }

    // Called once the SDK is initialized: registers the listener and starts loading.
    internal fun load(
        bannerAd: BannerAdHandle,
        placementId: String,
        listener: MediatedBannerAdapterListener,
    ) {
        val bannerListener = MaticooBannerAdapterListenerImpl(bannerAd, listener)
        listenerWrapper = bannerListener
        val handlerHolder = components
        // The cast assumes the handle is the BannerAdWrapper created in loadBanner; any other
        // handle type throws ClassCastException.
        val wrapper = bannerAd as BannerAdWrapper
        wrapper.ad.setAdListener(BannerAdEventListener(handlerHolder.loaderState))
        // The listener is registered before loadAd, so a result that arrives right away still
        // finds it.
        handlerHolder.loaderState.registry.addListener(placementId, bannerListener)
        // This slot holds one adapter listener, so a later load replaces an earlier one.
        handlerHolder.loaderState.listenerHolder.adapter = bannerListener
        wrapper.ad.loadAd()
    }

    override fun getAdObject(): MediatedAdObject? {
        val ad = adWrapper?.ad ?: return null
        return MediatedAdObject(
            ad,
            MediatedAdObjectInfo.Builder()
                .setAdUnitId(adUnitId)
                .build(),
        )
    }

    override fun loadBanner(
        context: Context,
        listener: MediatedBannerAdapterListener,
        extras: Map<String, Any>,
        serverParams: Map<String, String>,
    ) {
        // An Activity is required because the BannerAd below is built with it; other contexts fail
        // at once, without touching the SDK.
        if (context !is Activity) {
            listener.onAdFailedToLoad(
                errorFactory.create(
                    "Zmaticoo SDK requires an Activity context to initialize",
                ),
            )
            return
        }

        try {
            val identifiers = ParamsParser(extras, serverParams).parseIdentifiers()
            // Null means neither the app_key and placement_id pair nor a usable composite_id was
            // supplied.
            if (identifiers == null) {
                listener.onAdFailedToLoad(
                    errorFactory.create(
                        "Zmaticoo SDK requires appKey/instanceId parameter to initialize",
                    ),
                )
                return
            }
            // A missing or non-Boolean user_consent extra is passed on as null.
            consentHandler.applyConsent(extras["user_consent"] as? Boolean)
            val placementId = identifiers.placementId
            // Saved before loading starts, so getAdObject and onInvalidate can use it even if the
            // load later fails.
            adUnitId = placementId
            val options = BannerAdOptions.Builder(placementId).apply {
                setCanCloseAd(false)
                setAutoRefresh(false)
            }.build()
            val ad = BannerAd(context, options)
            val wrapper = BannerAdWrapper(ad)
            adWrapper = wrapper
            val loadListener = BannerLoadCallback(
                adapter = this,
                wrapper = wrapper,
                placementId = placementId,
                listener = listener,
            )
            // Loading goes on asynchronously: the SDK is initialized for this app key, and then
            // BannerLoadCallback carries control on to load.
            scopeHolder.initialize(
                context = context,
                appId = identifiers.appKey,
                callback = loadListener,
            )
        } catch (throwable: Throwable) {
            // Any exception from parsing, consent or ad construction becomes a load failure
            // carrying the exception message, which may be null.
            listener.onAdFailedToLoad(errorFactory.create(throwable.message))
        }
    }

    /**
     * Destroys the ad and undoes what load registered; the three state fields are cleared even
     * when no ad was ever created.
     */
    override fun onInvalidate() {
        val ad = adWrapper?.ad
        if (ad != null) {
            val handlerHolder = components
            val unitId = adUnitId
            val callback = listenerWrapper
            ad.destroy()
            // listenerWrapper is set only in load, so a null callback means load never ran and
            // there is nothing to unregister.
            if (unitId != null && callback != null) {
                handlerHolder.loaderState.registry.removeListener(unitId, callback)
                handlerHolder.loaderState.listenerHolder.adapter = null
            }
        }
        listenerWrapper = null
        adWrapper = null
        adUnitId = null
    }
}
