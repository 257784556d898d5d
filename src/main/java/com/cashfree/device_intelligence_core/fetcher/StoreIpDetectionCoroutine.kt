/*
 * Fetches the device IP through the held service and records it under "ip_detection", using a
 * failure message when the result carries no IP.
 */
package com.cashfree.device_intelligence_core.fetcher

import android.util.Log
import unnamed.IpServiceHolder
import java.util.concurrent.ConcurrentHashMap

suspend fun StoreIpDetectionCoroutine(info: ConcurrentHashMap<String, Any>) {
    try {
        val ipService = IpServiceHolder.get()
        val result = ipService.fetchIp()
        info["ip_detection"] = result.ip ?: "Failed to fetch IP"
    } catch (e: Exception) {
        Log.e("CFDeviceIntelligence", "Failed to fetch IP: ${e.localizedMessage}")
    }

}
