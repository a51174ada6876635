/*
 * Singleton function object that builds a new BannerStateFactory on every invocation.
 */
package com.yandex.mobile.ads.mediation.maticoo

object BannerComponentFactory : () -> BannerStateFactory {
    override fun invoke(): BannerStateFactory {
        return BannerStateFactory()
    }
}
