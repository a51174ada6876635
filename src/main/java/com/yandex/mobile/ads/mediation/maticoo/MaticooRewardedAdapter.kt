/*
 * Mediation adapter that loads and shows Maticoo rewarded video ads. loadRewardedAd checks the
 * context and identifiers and applies GDPR consent. It then initializes the SDK once under the
 * InitState mutex and hands the outcome to a RewardedInitListener, built with the parser, this
 * adapter and the placement. load registers a RewardedListenerAdapter in the registry's loads
 * table and requests the ad; showRewardedAd adds it to the listeners table just before showing;
 * onInvalidate removes it from both tables. The adId and currentAd fields tie these steps
 * together.
 */
package com.yandex.mobile.ads.mediation.maticoo

import android.app.Activity
import android.content.Context
import com.maticoo.sdk.InitConfiguration
import com.maticoo.sdk.ad.video.RewardedVideoAd
import com.maticoo.sdk.core.MaticooAds
import com.monetization.ads.mediation.base.MediatedAdapterInfo
import com.monetization.ads.mediation.base.MediatedBidderTokenLoadListener
import com.monetization.ads.mediation.base.MediatedBidderTokenLoader
import com.monetization.ads.mediation.base.initialize.MediatedAdapterInitializer
import com.monetization.ads.mediation.rewarded.MediatedRewardedAdapter
import com.monetization.ads.mediation.rewarded.MediatedRewardedAdapterListener
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

abstract class MaticooRewardedAdapter : MediatedRewardedAdapter(), MediatedBidderTokenLoader, MediatedAdapterInitializer {

    private companion object {
        /**
         * The same string is reported as both the adapter version and the network SDK version.
         */
        private const val VERSION = "1.8.5.10"
    }

    private val errorFactory = AdErrorFactory()
    private val adRegistry = MaticooFactories.createRegistry()
    private val bidderTokenLoader = InterstitialLoaderBridge(MaticooFactories.createMediaHolder())
    private val consentHolder = MaticooFactories.createConsentHandler()
    private val initState = MaticooFactories.createInitState()
    private val sdkInitializer = SdkInitializer(initState)

    /**
     * Set to the placement id during loadRewardedAd; isLoaded and showRewardedAd both return early
     * when it is null.
     */
    private var adId: String? = null
    private var currentAd: RewardedListenerAdapter? = null

    override fun getAdapterInfo() = MediatedAdapterInfo.Builder()
        .setAdapterVersion(VERSION)
        .setNetworkName("maticoo")
        .setNetworkSdkVersion(VERSION)
        .build()

    override suspend fun initialize(context: Context, params: Map<String, String>) = sdkInitializer.initialize(context, params)

    /**
     * The null-or-empty check comes first, so the SDK is never asked about a missing placement.
     */
    override fun isLoaded() = !adId.isNullOrEmpty() && RewardedVideoAd.isReady(adId)

    override fun loadRewardedAd(
        context: Context,
        listener: MediatedRewardedAdapterListener,
        mediationData: Map<String, Any>,
        rawData: Map<String, String>,
    ) {
        // An Activity is required because the later MaticooAds.init call casts the context to
        // Activity.
        if (context !is Activity) {
            listener.onRewardedAdFailedToLoad(errorFactory noContext "Zmaticoo SDK requires an Activity context to initialize")
            return
        }
        runCatching {
            val parser = ParamsParser(mediationData, rawData)
            val params = parser.parseIdentifiers()
            // A null result means the identifiers could not be parsed; the load fails and the SDK
            // is not touched.
            if (params == null) {
                listener.onRewardedAdFailedToLoad(errorFactory noContext "Zmaticoo SDK requires appKey/instanceId parameter to initialize")
                return
            }
            // Consent is applied only when the value is a real Boolean; if it is absent or of
            // another type, the SDK's current setting is left unchanged.
            val consent = (mediationData["user_consent"])
            if (consent is Boolean) MaticooAds.setGDPRConsent(consent)
            val appKey = params.appKey
            val placement = params.placementId
            // Recorded before initialization finishes, so isLoaded can be checked while the SDK is
            // still starting.
            adId = placement
            val initCb = RewardedInitListener(parser, this, context, placement, listener)
            initState.scope.launch {
                initState.mutex.withLock {
                    // Both the shared flag and the SDK's own state are checked under the mutex, so
                    // overlapping loads start init at most once.
                    if (!initState.initialized.get() && !MaticooAds.isInit()) {
                        MaticooAds.init(
                            context as Activity,
                            InitConfiguration.Builder().appKey(appKey).logEnable(true).build(),
                            MaticooInitCallback(initState, initCb),
                        )
                    } else {
                        // The SDK was already initialized, so the shared flag is brought in line
                        // and the init listener is told of success at once.
                        initState.initialized.compareAndSet(false, true)
                        initCb.onSuccess()
                    }
                }
            }
        }.onFailure { listener.onRewardedAdFailedToLoad(errorFactory noContext it.message) }
    }

    // Registers the placement listener and requests the ad, passing the bid markup when present.
    internal fun load(
        activity: Activity,
        placementId: String,
        adMarkup: String?,
        listener: MediatedRewardedAdapterListener,
    ) {
        // A new wrapper is created for each load; currentAd keeps the latest one for showing and
        // invalidation.
        val ad = RewardedListenerAdapter(placementId, listener)
        currentAd = ad
        // The listener is set per placement and reads the registry's tables, so callbacks find ads
        // added after this call.
        RewardedVideoAd.setAdListener(placementId, MaticooRewardedListener(adRegistry.registry))
        adRegistry.registry.loads.add(placementId, ad)
        // A non-null markup means a bidding load, which passes the markup to the SDK; otherwise a
        // plain placement load is made.
        if (adMarkup != null) {
            RewardedVideoAd.loadAd(placementId, adMarkup)
            return
        }
        RewardedVideoAd.loadAd(placementId)
    }

    override fun showRewardedAd(activity: Activity) {
        val id = adId ?: return
        val ad = currentAd ?: return
        // If the ad is not ready, nothing is shown and no listener call is made.
        if (isLoaded()) {
            // The ad joins the listeners table only at show time, which is when display, click,
            // reward and close events start to reach it.
            adRegistry.registry.listeners.add(id, ad)
            RewardedVideoAd.showAd(id)
        }
    }

    override fun onInvalidate() {
        val id = adId
        val ad = currentAd
        if (id != null && ad != null) {
            // Both the id and the ad are passed, so the registry can match this particular wrapper
            // under the placement.
            adRegistry.registry.loads.remove(id, ad)
            adRegistry.registry.listeners.remove(id, ad)
        }
        currentAd = null
        adId = null
    }

    override fun loadBidderToken(context: Context, params: Map<String, String>, listener: MediatedBidderTokenLoadListener) {
        // The context argument is not used; only params and listener go to the bridge.
        bidderTokenLoader.load(params, listener)
    }
}
