/*
 * Stores whatever the storage JSON builder returns, unconverted, in the given map under
 * "storage_info".
 */
package com.cashfree.device_intelligence_core.fetcher

import com.cashfree.device_intelligence_core.risk.StorageInfo
import java.util.concurrent.ConcurrentHashMap

suspend fun StoreStorageInfoCoroutine(
    info: ConcurrentHashMap<String, Any>
) {
    info["storage_info"] = StorageInfo.buildStorageJson()
}
