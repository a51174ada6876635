/*
 * Predicate that is true when a weak reference still points to the given listener; a
 * non-WeakReference argument fails the cast.
 */
package com.yandex.mobile.ads.mediation.maticoo

import java.lang.ref.WeakReference

class ListenerEqualityFilter(
    private val listener: InterstitialListenerAdapter,
) : (Any?) -> Boolean {
    override fun invoke(weakRef: Any?): Boolean {
        val ref = weakRef as WeakReference<*>
        return ref.get() == listener
    }
}
