/*
 * Per-call settings: a timeout in milliseconds (default 300) and four include flags, all off by
 * default.
 */
package com.cashfree.device_intelligence_core.model

class FetchOptions(
    val timeoutMillis: Long=300,
    val includeBatteryInfo: Boolean =false,
    val includeNetworkInfo: Boolean = false,
    val includeTelephonyInfo: Boolean = false,
    val includeDisplayInfo: Boolean = false

)
