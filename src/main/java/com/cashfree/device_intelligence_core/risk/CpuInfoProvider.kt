/*
 * Puts build constants about the processor and device, plus the runtime's processor count, into a
 * JSONObject.
 */
package com.cashfree.device_intelligence_core.risk

import android.os.Build
import org.json.JSONObject

class CpuInfoProvider {
    companion object CpuInfoReader {
        fun collectCpuInfo(): JSONObject {
            val cpuInfo = JSONObject()
            cpuInfo.put("cpuArchitecture", Build.CPU_ABI)
            // Joins every supported ABI into one string, such as "arm64-v8a, armeabi-v7a".
            cpuInfo.put("supportedAbis", Build.SUPPORTED_ABIS.joinToString(", "))
            cpuInfo.put("numCores", getProcessorCount())
            cpuInfo.put("cpuHardware", Build.HARDWARE)
            cpuInfo.put("cpuModel", Build.MODEL)
            cpuInfo.put("cpuManufacturer", Build.MANUFACTURER)
            return cpuInfo
        }

        private fun getProcessorCount(): Int {
            // Counts processors available to this runtime, which can be fewer than the physical
            // cores.
            return Runtime.getRuntime().availableProcessors()
        }
    }
}
