/*
 * Singleton function object that returns a new InterstitialComponents on each call.
 */
package com.yandex.mobile.ads.mediation.maticoo

object InterstitialComponentFactory : () -> InterstitialComponents {
    override fun invoke(): InterstitialComponents {
        return InterstitialComponents()
    }
}
