/*
 * Collects time zone information, converts it to its string form and stores it in the given
 * concurrent map under "local_time_zone_info".
 */
package com.cashfree.device_intelligence_core.fetcher

import com.cashfree.device_intelligence_core.risk.TimeZoneInfoProvider
import java.util.concurrent.ConcurrentHashMap

suspend fun StoreLocalTimeZoneInfoCoroutine(
    info: ConcurrentHashMap<String, Any>
) {
    val timeZoneInfo: String = TimeZoneInfoProvider.collectTimeZoneInfo().toString()
    info["local_time_zone_info"] = timeZoneInfo
}
