/*
 * Runs the emulator check and stores its Boolean result, not a string, in the given map under
 * "emulator_detection".
 */
package com.cashfree.device_intelligence_core.fetcher

import com.cashfree.device_intelligence_core.vrs.EmulatorDetector
import java.util.concurrent.ConcurrentHashMap

suspend fun StoreEmulatorDetectionCoroutine(
    info: ConcurrentHashMap<String, Any>
) {
    val isEmulator: Boolean = EmulatorDetector.isEmulator()
    info["emulator_detection"] = isEmulator
}
