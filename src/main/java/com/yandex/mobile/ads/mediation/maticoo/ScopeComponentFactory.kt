/*
 * Singleton function object that creates a new ScopeStateFactory on each invocation.
 */
package com.yandex.mobile.ads.mediation.maticoo

object ScopeComponentFactory : () -> ScopeStateFactory {
    override fun invoke(): ScopeStateFactory {
        return ScopeStateFactory()
    }
}
