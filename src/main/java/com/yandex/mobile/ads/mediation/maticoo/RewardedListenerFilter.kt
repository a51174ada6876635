/*
 * True when the weak reference still points to this listener; cleared references never match.
 */
package com.yandex.mobile.ads.mediation.maticoo

import java.lang.ref.WeakReference

class RewardedListenerFilter(
    private val listener: RewardedListenerAdapter,
) : (Any?) -> Boolean {
    override fun invoke(weakRef: Any?): Boolean {
        val ref = weakRef as WeakReference<*>
        return ref.get() == listener
    }
}
