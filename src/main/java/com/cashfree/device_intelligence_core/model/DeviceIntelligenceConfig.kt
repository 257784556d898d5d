/*
 * Holds the context, the fetch options (default FetchOptions()) and an optional package name in
 * one value.
 */
package com.cashfree.device_intelligence_core.model

import android.content.Context

data class DeviceIntelligenceConfig @JvmOverloads constructor(
    val context: Context,
    val options: FetchOptions = FetchOptions(),
    val packageName: String? = null
)
