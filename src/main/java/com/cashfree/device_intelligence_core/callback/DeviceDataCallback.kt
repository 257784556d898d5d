/*
 * Two result paths: success with both forms of the collected data, or failure with the exception.
 */
package com.cashfree.device_intelligence_core.callback

/**
 * Receives the result of CFDeviceIntelligence.initialize: the collected JSON and the same text in
 * Base64, or the exception that stopped the fetch.
 */
interface DeviceDataCallback {
    fun onDataFetched(json: String, base64: String)

    fun onError(e: Exception)
}
