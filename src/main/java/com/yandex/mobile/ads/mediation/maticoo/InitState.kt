/*
 * Holds initialization state shared across init attempts: the scope that runs them, a mutex that
 * serializes them, and a done flag.
 */
package com.yandex.mobile.ads.mediation.maticoo

import com.maticoo.sdk.core.MaticooAds
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

internal class InitState(
    val scope: CoroutineScope,
) {
    val mutex = Mutex()
    /**
     * Seeded from the SDK itself, so an SDK that was already initialized counts as done from the
     * start.
     */
    val initialized = AtomicBoolean(MaticooAds.isInit())
}
