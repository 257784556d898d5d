package com.cashfree.device_intelligence_core.fetcher

import com.cashfree.device_intelligence_core.risk.OsVersionProvider
import java.util.concurrent.ConcurrentHashMap

suspend fun StoreKernelInfoCoroutine(
    info: ConcurrentHashMap<String, Any>
) {
    // The kernel version is already a String and is stored as is.
    val kernelInfo: String = OsVersionProvider.getKernelVersion()
    info["kernel_version"] = kernelInfo
}
