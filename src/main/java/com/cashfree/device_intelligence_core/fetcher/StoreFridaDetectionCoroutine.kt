/*
 * Runs the Frida check and stores the Boolean outcome, not a string, in the given map under
 * "frida_detection".
 */
package com.cashfree.device_intelligence_core.fetcher

import com.cashfree.device_intelligence_core.vrs.FridaDetector
import java.util.concurrent.ConcurrentHashMap

suspend fun StoreFridaDetectionCoroutine(
    info: ConcurrentHashMap<String, Any>
) {
    val isFrida: Boolean = FridaDetector.isFridaDetected()
    info["frida_detection"] = isFrida
}
