/*
 * Reads a boot time string from the vrs package's BootTimeProvider and stores it unchanged in the
 * given map under "factory_reset_detection".
 */
package com.cashfree.device_intelligence_core.fetcher

import com.cashfree.device_intelligence_core.vrs.BootTimeProvider
import java.util.concurrent.ConcurrentHashMap

suspend fun StoreFactoryResetDetectionCoroutine(
    info: ConcurrentHashMap<String, Any>
) {
    val factoryResetResult: String = BootTimeProvider.getBootTime()
    info["factory_reset_detection"] = factoryResetResult
}
