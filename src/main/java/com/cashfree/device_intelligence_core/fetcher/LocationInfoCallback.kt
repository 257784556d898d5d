/*
 * Callback that writes a received location string into the given map under "locationInfo", putting
 * in a failure message when the value is null.
 */
package com.cashfree.device_intelligence_core.fetcher

import java.util.concurrent.ConcurrentHashMap

class LocationInfoCallback(
    private val info: ConcurrentHashMap<String, Any>
) : (String?) -> Unit {
    override fun invoke(locationInfo: String?) {
        info["locationInfo"] = locationInfo ?: "Failed to fetch location"
    }
}
