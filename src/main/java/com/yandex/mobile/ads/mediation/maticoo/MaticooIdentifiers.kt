/*
 * Pairs the app key used for SDK initialization with the ad placement id.
 */
package com.yandex.mobile.ads.mediation.maticoo

data class MaticooIdentifiers(
    val appKey: String,
    val placementId: String,
)
