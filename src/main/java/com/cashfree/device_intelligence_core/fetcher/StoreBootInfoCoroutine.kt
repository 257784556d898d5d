/*
 * Collects uptime information, converts it to its string form and stores it in the given
 * concurrent map under "boot_info".
 */
package com.cashfree.device_intelligence_core.fetcher

import com.cashfree.device_intelligence_core.risk.UptimeInfoProvider
import java.util.concurrent.ConcurrentHashMap

suspend fun StoreBootInfoCoroutine(
    info: ConcurrentHashMap<String, Any>
) {
    val bootInfo: String = UptimeInfoProvider.collectUptimeInfo().toString()
    info["boot_info"] = bootInfo
}
