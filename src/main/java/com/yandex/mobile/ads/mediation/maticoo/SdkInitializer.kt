/*
 * Suspends until the Maticoo SDK is initialized and returns the result as a
 * MediatedAdapterInitializationResult. It fails at once with code 2 for a non-Activity context or
 * missing identifiers, and with code 0 if setup throws. Otherwise it launches on the InitState
 * scope and takes the mutex. It then either calls MaticooAds.init or, if the flag or the SDK
 * already reports initialization, marks the flag and reports success at once.
 * ContinuationInitListener turns the outcome into the resumed value. The rewarded adapter's load
 * path follows the same mutex-and-flag sequence.
 */
package com.yandex.mobile.ads.mediation.maticoo

import android.app.Activity
import android.content.Context
import com.maticoo.sdk.InitConfiguration
import com.maticoo.sdk.core.MaticooAds
import com.monetization.ads.mediation.base.initialize.MediatedAdapterInitializationResult
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resume

internal class SdkInitializer(
    private val initState: InitState,
) {

    suspend fun initialize(
        context: Context,
        rawData: Map<String, String>,
    ): MediatedAdapterInitializationResult = suspendCancellableCoroutine { cont ->
        if (context !is Activity) {
            // isActive is checked so that a cancelled continuation is not resumed.
            if (cont.isActive) {
                cont.resume(
                    MediatedAdapterInitializationResult.Failure(
                        2,
                        "Context is not Activity",
                    )
                )
            }
            return@suspendCancellableCoroutine
        }
        runCatching {
            // Only rawData is parsed here; the mediation data map is left empty.
            val params =
                ParamsParser(mapOf(), rawData).parseIdentifiers()
                    ?: run {
                        if (cont.isActive) {
                            cont.resume(
                                MediatedAdapterInitializationResult.Failure(
                                    2,
                                    "Maticoo identifiers are null"
                                ),
                            )
                        }
                        // Returning from the suspend lambda here stops before any init work is
                        // launched.
                        return@suspendCancellableCoroutine
                    }
            val appKey = params.appKey
            // This listener is the only path through which a successful or failed init resumes the
            // continuation.
            val cb = ContinuationInitListener(cont)
            initState.scope.launch {
                initState.mutex.withLock {
                    if (!initState.initialized.get() && !MaticooAds.isInit()) {
                        MaticooAds.init(
                            context,
                            InitConfiguration.Builder().appKey(appKey).logEnable(true).build(),
                            MaticooInitCallback(initState, cb),
                        )
                    } else {
                        // The SDK was already initialized, so the flag is set and success is
                        // reported without calling init again.
                        initState.initialized.compareAndSet(false, true)
                        cb.onSuccess()
                    }
                }
            }
        }.onFailure { throwable ->
            if (cont.isActive) {
                // A throwable without a localized message falls back to a fixed description.
                cont.resume(
                    MediatedAdapterInitializationResult.Failure(
                        0,
                        throwable.localizedMessage ?: "Failed to initialize Maticoo SDK",
                    )
                )
            }
        }
    }
}
