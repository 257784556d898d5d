/*
 * Stores the uptime milliseconds from the risk package's BootTimeProvider directly, with no string
 * conversion, under "screen_uptime_info".
 */
package com.cashfree.device_intelligence_core.fetcher

import com.cashfree.device_intelligence_core.risk.BootTimeProvider
import java.util.concurrent.ConcurrentHashMap

suspend fun StoreScreenUptimeInfoCoroutine(
    info: ConcurrentHashMap<String, Any>
) {
    info["screen_uptime_info"] = BootTimeProvider.getUptimeMillis()
}
