/*
 * Adapts the network's interstitial API to the mediation interstitial interface and also serves
 * bidder tokens. loadInterstitial validates the context and identifiers, applies consent and
 * stores the placement id. It then hands an InterstitialLoadCoroutine to the scope holder, which
 * initializes the SDK and leads on to load. load wraps the mediation listener, routes the
 * network's placement listener to the broker, registers the wrapper with the broker's registry,
 * and starts either a plain or a bid-based load. showInterstitial registers the same wrapper with
 * the broker's dispatcher before showing, and onInvalidate removes it from both.
 */
package com.yandex.mobile.ads.mediation.maticoo

import android.app.Activity
import android.content.Context
import com.maticoo.sdk.ad.interstitial.InterstitialAd
import com.monetization.ads.mediation.base.MediatedAdapterInfo
import com.monetization.ads.mediation.base.MediatedBidderTokenLoadListener
import com.monetization.ads.mediation.base.MediatedBidderTokenLoader
import com.monetization.ads.mediation.base.initialize.MediatedAdapterInitializationResult
import com.monetization.ads.mediation.base.initialize.MediatedAdapterInitializer
import com.monetization.ads.mediation.interstitial.MediatedInterstitialAdapter

abstract class MaticooInterstitialAdapter :
    MediatedInterstitialAdapter(),
    MediatedBidderTokenLoader,
    MediatedAdapterInitializer {
    /**
     * Holds the broker: its registry receives load results, and its dispatcher gets the listener
     * at show time.
     */
    private val components = MaticooDependencies.interstitialComponentHolder()
    private val errorFactory = AdErrorFactory()
    /**
     * Bidder tokens come through this bridge and do not depend on any load state of this adapter.
     */
    private val loaderBridge = InterstitialLoaderBridge(MaticooDependencies.bidderTokenProvider())

    /**
     * Set in loadInterstitial and read by isLoaded, showInterstitial and onInvalidate; it is null
     * before loading and after invalidation.
     */
    private var placementId: String? = null
    private val scopeHolder = MaticooDependencies.scopeHolder()
    private val initializer = SdkInitializer(scopeHolder)
    private var listener: InterstitialListenerAdapter? = null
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

    // Called once the SDK is initialized; loads with the bid id when one is present.
    internal fun load(
        activity: Activity,
        placementId: String,
        bidId: String?,
        listener: MediatedInterstitialAdapterListener,
    ) {
        val loadListener = InterstitialListenerAdapter(placementId, listener)
        this.listener = loadListener
        val handlerHolder = components
        // Network events for this placement go to the broker rather than to this adapter directly.
        InterstitialAd.setAdListener(placementId, InterstitialAdEventListener(handlerHolder.broker))
        // Registered before loadAd so a fast result is not missed; the registry drops the entry
        // once a result is delivered.
        handlerHolder.broker.registry.addListener(placementId, loadListener)
        // A non-null bid id selects the bidding load; otherwise a regular load is made for the
        // placement.
        if (bidId != null) {
            InterstitialAd.loadAd(placementId, bidId)
            return
        }
        InterstitialAd.loadAd(placementId)
    }

    override fun isLoaded(): Boolean {
        val id = placementId
        // A null or empty id returns false without asking the SDK, as happens before
        // loadInterstitial or after onInvalidate.
        return !id.isNullOrEmpty() && InterstitialAd.isReady(id)
    }

    override fun loadInterstitial(
        context: Context,
        listener: MediatedInterstitialAdapterListener,
        extras: Map<String, Any>,
        serverParams: Map<String, String>,
    ) {
        // Fails at once without an Activity, and the SDK is not touched in that case.
        if (context !is Activity) {
            listener.onInterstitialFailedToLoad(
                errorFactory.create("Zmaticoo SDK requires an Activity context to initialize"),
            )
            return
        }

        try {
            val parser = ParamsParser(extras, serverParams)
            val identifiers = parser.parseIdentifiers()
            if (identifiers == null) {
                listener.onInterstitialFailedToLoad(
                    errorFactory.create("Zmaticoo SDK requires appKey/instanceId parameter to initialize"),
                )
                return
            }
            // A missing or non-Boolean user_consent extra is passed on as null.
            consentHandler.applyConsent(extras["user_consent"] as? Boolean)
            val appId = identifiers.appKey
            val placementId = identifiers.placementId
            // Stored before the SDK is initialized, so isLoaded can already query the SDK for this
            // placement while loading is pending.
            this.placementId = placementId

            // The parser is passed along so the bid id can be read from bidding_data when loading
            // starts.
            val loadCallback = InterstitialLoadCoroutine(
                parser = parser,
                adapter = this,
                context = context,
                placementId = placementId,
                listener = listener,
            )

            scopeHolder.initialize(
                context = context,
                appId = appId,
                callback = loadCallback,
            )
        } catch (throwable: Throwable) {
            // Any exception thrown above becomes a load failure carrying its message, which may be
            // null.
            listener.onInterstitialFailedToLoad(errorFactory.create(throwable.message))
        }
    }

    /**
     * Does nothing unless a placement id, a listener from load and a ready ad all exist. The
     * listener is registered with the dispatcher before showAd, so show events can reach it.
     */
    override fun showInterstitial(activity: Activity) {
        val id = placementId ?: return
        val handler = listener ?: return
        if (!isLoaded()) return

        val handlerHolder = components
        handlerHolder.broker.dispatcher.register(id, handler)
        InterstitialAd.showAd(id)
    }

    override fun onInvalidate() {
        val id = placementId
        val handler = listener
        // placementId is set in loadInterstitial but listener only in load, so both being non-null
        // means there is a registration to undo.
        if (id != null && handler != null) {
            val listenerState = components.broker
            listenerState.registry.removeListener(id, handler)
            listenerState.dispatcher.unregister(id, handler)
        }
        listener = null
        placementId = null
    }

    override fun loadBidderToken(
        context: Context,
        serverParams: Map<String, String>,
        listener: MediatedBidderTokenLoadListener,
    ) {
        // Only serverParams are used; the context is not passed to the bridge.
        loaderBridge.loadToken(serverParams, listener)
    }
}
