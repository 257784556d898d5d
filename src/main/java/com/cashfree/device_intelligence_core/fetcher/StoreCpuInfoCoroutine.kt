/*
 * Collects CPU information, converts it to its string form and stores it in the given concurrent
 * map under "cpu_info".
 */
package com.cashfree.device_intelligence_core.fetcher

import com.cashfree.device_intelligence_core.risk.CpuInfoProvider
import java.util.concurrent.ConcurrentHashMap

suspend fun StoreCpuInfoCoroutine(
    info: ConcurrentHashMap<String, Any>
) {
    val cpuInfo: String = CpuInfoProvider.collectCpuInfo().toString()
    info["cpu_info"] = cpuInfo
}
