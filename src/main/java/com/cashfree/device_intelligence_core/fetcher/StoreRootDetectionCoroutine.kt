/*
 * Runs the root check with the context held by the given fetcher and stores the Boolean result
 * under "root_detection".
 */
package com.cashfree.device_intelligence_core.fetcher

import com.cashfree.device_intelligence_core.vrs.RootChecker
import java.util.concurrent.ConcurrentHashMap

suspend fun StoreRootDetectionCoroutine(
    info: ConcurrentHashMap<String, Any>,
    fetcher: CFDIFetchData
) {
    val isRooted: Boolean = RootChecker.isRooted(fetcher.context)
    info["root_detection"] = isRooted
}
