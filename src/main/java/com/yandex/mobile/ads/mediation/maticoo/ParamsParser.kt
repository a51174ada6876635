/*
 * Extracts the SDK identifiers and an optional bid id, reading only the second constructor map,
 * which the adapters fill with server parameters.
 */
package com.yandex.mobile.ads.mediation.maticoo

import org.json.JSONObject

class ParamsParser(
    params: Map<String, Any>,
    private val extras: Map<String, String>,
) {
    fun parseIdentifiers(): MaticooIdentifiers? {
        val appKey = extras["app_key"]
        val placementId = extras["placement_id"]

        // Fallback example: composite_id "k1/p9" gives app key k1 and placement p9, while "k1"
        // alone yields null. Segments after the second are ignored, and "/p9" gives an empty app
        // key.
        if (appKey.isNullOrEmpty() || placementId.isNullOrEmpty()) {
            // Fallback: "<appKey>/<placementId>"
            val compositeId = extras["composite_id"]
            if (compositeId != null) {
                val parts = compositeId.split("/")
                if (parts.size > 1) {
                    return MaticooIdentifiers(
                        appKey = parts[0],
                        placementId = parts[1],
                    )
                }
            }
            return null
        }
        return MaticooIdentifiers(appKey, placementId)
    }

    fun parseBidId(): String? {
        return try {
            extras["bidding_data"]?.let { markup ->
                val bidId = JSONObject(markup).getString("bid_id")
                // An empty or literal "null" bid id becomes null; malformed JSON or a missing
                // bid_id also yields null through the catch.
                bidId.takeIf { it.isNotEmpty() && it != "null" }
            }
        } catch (_: Exception) {
            null
        }
    }
}
