/*
 * Builds a holder that pairs the dependency container's interstitial components with a newly made
 * broker, so each call gets its own listener registry and event dispatcher.
 */
package com.yandex.mobile.ads.mediation.maticoo

object InterstitialRegistryFactory : () -> InterstitialComponentHolder {
    override fun invoke(): InterstitialComponentHolder {
        val components = MaticooDependencies.interstitialComponents
        val holder = InterstitialComponentHolder(
            components,
            ListenerBroker(
                registry = ListenerRegistry(),
                dispatcher = EventDispatcher(),
            ),
        )
        return holder
    }
}
