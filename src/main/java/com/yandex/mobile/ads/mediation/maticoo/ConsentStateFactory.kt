/*
 * Acts as a zero-argument factory that returns a new ConsentHandler on each call.
 */
package com.yandex.mobile.ads.mediation.maticoo

internal object ConsentStateFactory: () -> ConsentHandler {

    override fun invoke(): ConsentHandler {
        return ConsentHandler()
    }
}
