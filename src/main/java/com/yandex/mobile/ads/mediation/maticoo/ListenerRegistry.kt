/*
 * Keeps weakly held load listeners grouped by placement id and delivers a single load or failure
 * result to them. Listeners are added under a placement and can be removed one at a time. When a
 * result arrives, every listener for that placement is cleared in one step, so each registration
 * gets at most one callback. All map access goes through one lock shared by every instance, while
 * the listener callbacks run after that lock is released.
 */
package com.yandex.mobile.ads.mediation.maticoo

import com.monetization.ads.mediation.base.MediatedAdRequestError
import java.lang.ref.WeakReference
import java.util.Collections

class ListenerRegistry {
    /**
     * Listeners are held weakly, so a listener that nothing else keeps can be collected; its
     * reference then reads as null and is skipped or pruned.
     */
    private val listeners = HashMap<String, MutableSet<WeakReference<LoadListener>>>()
    private val errorFactory = AdErrorFactory()

    fun addListener(placementId: String, listener: LoadListener) {
        synchronized(LOCK) {
            val set = listeners.getOrPut(placementId) {
                Collections.synchronizedSet(HashSet())
            }
            set.add(WeakReference(listener))
        }
    }

    fun removeListener(placementId: String, listener: LoadListener) {
        synchronized(LOCK) {
            listeners[placementId]?.let { set ->
                val iterator = set.iterator()
                while (iterator.hasNext()) {
                    val weakRef = iterator.next()
                    val stored = weakRef.get()
                    // Cleared references are pruned in the same pass, so removing one listener
                    // also compacts the set.
                    if (stored == null || stored == listener) {
                        iterator.remove()
                    }
                }
            }
        }
    }

    fun notifyFailed(
        placementId: String,
        errorCode: Int,
        errorMessage: String?,
    ) {
        val delivered = mutableListOf<LoadListener>()
        synchronized(LOCK) {
            listeners[placementId]?.let { set ->
                val snapshot = ArrayList(set)
                for (weakRef in snapshot) {
                    weakRef.get()?.let(delivered::add)
                }
                // The whole placement entry is dropped, so listeners must register again before
                // the next load for that placement.
                listeners.remove(placementId)
            }
        }
        val error = errorFactory.create(errorCode, errorMessage)
        // Delivery runs outside the lock, so listener code never runs while other threads wait on
        // it.
        for (listener in delivered) {
            listener.onAdFailed(placementId, error)
        }
    }

    fun notifyLoaded(placementId: String) {
        val delivered = mutableListOf<LoadListener>()
        synchronized(LOCK) {
            listeners[placementId]?.let { set ->
                val snapshot = ArrayList(set)
                for (weakRef in snapshot) {
                    weakRef.get()?.let(delivered::add)
                }
                listeners.remove(placementId)
            }
        }
        for (listener in delivered) {
            listener.onAdLoaded(placementId)
        }
    }

    companion object {
        /**
         * The lock is static, so every registry instance serializes against all the others, not
         * only against itself.
         */
        private val LOCK = Any()
    }
}
