package com.cashfree.device_intelligence_core

import android.content.Context
import com.cashfree.device_intelligence_core.callback.DeviceDataCallback
import com.cashfree.device_intelligence_core.fetcher.CFDIFetchData
import com.cashfree.device_intelligence_core.fetcher.fetchDataWithTimeout
import com.cashfree.device_intelligence_core.model.DeviceIntelligenceConfig
import com.cashfree.device_intelligence_core.model.FetchOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

object CFDeviceIntelligence {
    private lateinit var appContext: Context
    private var config: FetchOptions = FetchOptions()
    private var packageName: String? = null
    private val fetchLock = Mutex()

    private fun setConfig(intelligenceConfig: DeviceIntelligenceConfig) {
        // The application context is kept so the object does not hold an Activity.
        appContext = intelligenceConfig.context.applicationContext
        config = intelligenceConfig.options
        packageName = intelligenceConfig.packageName
    }

    /**
     * Fetches device data.
     *
     * @return A `Pair` of two `String` values produced by the fetcher.
     */
    private suspend fun fetchDeviceData(): Pair<String, String> =
        withContext(Dispatchers.IO) {
            // Only the path without display info goes through the timeout wrapper; the
            // display-info path has no time limit here.
            if(!config.includeDisplayInfo){
                return@withContext fetchDataWithTimeout(appContext, config, packageName)
            }else{
                CFDIFetchData(appContext, config, packageName).initialize()
            }

        }

    /**
     * Initializes the SDK to fetch the device intelligence data.
     *
     * @param config Configuration object containing context and configuration options for fetching
     * device data.
     * @param callback A callback object to handle success or error responses when the device data
     * is fetched.
     *
     * This method launches a coroutine in the `Dispatchers.IO` context to perform the fetch
     * operation and calls the provided callback when the data is retrieved or an error occurs.
     */
    fun initialize(config: DeviceIntelligenceConfig, callback: DeviceDataCallback?) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            // The configuration is stored on the shared object, so each call stores and fetches
            // under the lock: a later initialize call waits instead of replacing the context,
            // options and package name that an earlier fetch still reads.
            fetchLock.lock()
            try {
                setConfig(config)
                // With no callback, nothing is fetched; the call only stores the configuration.
                callback?.let {
                    val (first, second) = fetchDeviceData()
                    it.onDataFetched(first, second)
                }
            } catch (e: Exception) {
                // Errors from both storing the configuration and fetching end up here; with no
                // callback they are dropped.
                callback?.onError(e)
            } finally {
                fetchLock.unlock()
            }
        }
    }
}
