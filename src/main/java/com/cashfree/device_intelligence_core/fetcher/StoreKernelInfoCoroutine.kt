package com.cashfree.device_intelligence_core.fetcher

import com.cashfree.device_intelligence_core.risk.OsVersionProvider
import java.util.concurrent.ConcurrentHashMap

suspend fun StoreKernelInfoCoroutine(
    info: ConcurrentHashMap<String, Any>
) {
    // The kernel version may be unset (null), which ConcurrentHashMap rejects, hence the fallback.
    val kernelInfo: String = OsVersionProvider.readOsVersion() ?: "Data not available"
    info["kernel_version"] = kernelInfo
}
