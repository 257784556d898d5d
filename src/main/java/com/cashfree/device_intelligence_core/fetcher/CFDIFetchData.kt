/*
 * Runs a set of device and environment reads in parallel coroutines and packages their results as
 * one JSON message plus its Base64 form. initialize launches one task per reading on a private
 * scope, and each task writes under its own key into a shared ConcurrentHashMap. FetchOptions
 * flags decide which optional tasks run and whether to wait for all of them or stop at a timeout.
 * Once waiting ends, a stored task failure is rethrown; otherwise encodeFetchData turns the map
 * into the result pair.
 */
package com.cashfree.device_intelligence_core.fetcher

import android.content.Context
import android.util.Base64
import com.cashfree.device_intelligence_core.model.FetchOptions
import com.cashfree.device_intelligence_core.risk.AudioInfoProvider
import com.cashfree.device_intelligence_core.risk.BatteryInfoProvider
import com.cashfree.device_intelligence_core.risk.BrightnessProvider
import com.cashfree.device_intelligence_core.risk.DeviceId
import com.cashfree.device_intelligence_core.risk.DeviceInfoProvider
import com.cashfree.device_intelligence_core.risk.DisplayInfoProvider
import com.cashfree.device_intelligence_core.risk.LocaleInfoProvider
import com.cashfree.device_intelligence_core.risk.NetworkInfoProvider
import com.cashfree.device_intelligence_core.risk.TelephonyInfoProvider
import com.cashfree.device_intelligence_core.risk.WifiInfoProvider
import com.cashfree.device_intelligence_core.vrs.LocationProvider
import com.cashfree.device_intelligence_core.vrs.LocationSpoofDetector
import com.cashfree.device_intelligence_core.vrs.VirtualSpaceDetector
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Each provider call below receives context; packageName may be null and is passed on only to
 * VirtualSpaceDetector.
 */
class CFDIFetchData(
    val context: Context,
    private val config: FetchOptions,
    private val packageName: String?
) {

    /**
     * Builds the JSON key by key: a String that parses as a JSON object is nested as an object,
     * Numbers and Booleans keep their JSON type, and anything else becomes its toString text. For
     * example "{\"level\":80}" is nested as {"level":80}, while "abc" fails the parse, reaches the
     * catch and is stored as the string "abc". Iterating a ConcurrentHashMap is weakly consistent,
     * so tasks still writing after a timeout cannot make this loop throw.
     */
    private fun encodeFetchData(map: ConcurrentHashMap<String, Any>): Pair<String, String> {
        val message  = JSONObject().apply {
            for ((key, value) in map) {
                try {
                    when (value) {
                        is String -> put(key, JSONObject(value))
                        is Number, is Boolean -> put(key, value)
                        else -> put(key, value.toString())
                    }
                } catch (e: Exception) {
                    // Reached when a String is not a JSON object, including JSON array text, or
                    // when put rejects a value such as a NaN Double; the value is then kept as
                    // plain text.
                    put(key, value.toString())
                }
            }
        }.toString()

        // NO_WRAP keeps the Base64 output on a single line, and the encoded bytes are the UTF-8
        // form of exactly the message returned as the first element.
        val encodedMessage  = Base64.encodeToString(message.toByteArray(charset("UTF-8")), Base64.NO_WRAP)

        return Pair(message , encodedMessage)
    }

    /**
     * Returns once waiting ends, and the result holds only the keys whose tasks finished writing
     * in time.
     */
    suspend fun initialize(): Pair<String, String> {
        val dataMap = ConcurrentHashMap<String, Any>()
        // A plain Job, not a SupervisorJob, so one task that throws cancels parentJob and every
        // other task; the handler keeps its exception, which initialize then throws to the caller.
        // The scope is not a child of the caller, so cancelling the caller does not stop the tasks.
        var failure: Throwable? = null
        val parentJob = Job()
        val scope = CoroutineScope(Dispatchers.Default + parentJob + CoroutineExceptionHandler { _, e -> failure = e })
        val jobs = mutableListOf<Job>()

        // The isActive check makes a task that starts after parentJob was cancelled, by a failure
        // or by the timeout, skip its block instead of running it.
        fun launchTask(block: suspend () -> Unit) {
            jobs += scope.launch {
                if (isActive) block()
            }
        }

        // The visitor id task and the unguarded tasks below run for every FetchOptions; only the
        // three guarded blocks depend on flags.
        launchTask { storeVisitorId(dataMap) }

        if (config.includeNetworkInfo)
            launchTask { storeWifiAccessIdInfo(dataMap) }

        // Conditionally add location coroutines
        if (config.includeTelephonyInfo) {
            launchTask { storeGeoLocationSpoofing(dataMap) }
            launchTask { storeLocationInfo(dataMap) }
        }

        if (config.includeBatteryInfo) {
            launchTask { storeIpDetection(dataMap) }
        }

        launchTask { storeAppAndDeviceInformation(dataMap) }
        launchTask { storeAudioInfo(dataMap) }
        launchTask { storeBatteryInfo(dataMap) }
        launchTask { storeBootInfo(dataMap) }
        launchTask { storeCarrierInfo(dataMap) }
        launchTask { storeCpuInfo(dataMap) }
        launchTask { storeKernelInfo(dataMap) }
        launchTask { storeLocalLanguageInfo(dataMap) }
        launchTask { storeLocalTimeZoneInfo(dataMap) }
        launchTask { storeNetworkInfo(dataMap) }
        launchTask { storeScreenBrightnessInfo(dataMap) }
        launchTask { storeScreenResolutionInfo(dataMap) }
        launchTask { storeScreenUptimeInfo(dataMap) }
        launchTask { storeStorageInfo(dataMap) }
        launchTask { storeRootDetection(dataMap) }
        launchTask { storeAppClonedDetection(dataMap) }
        launchTask { storeEmulatorDetection(dataMap) }
        launchTask { storeFactoryResetDetection(dataMap) }
        launchTask { storeFridaDetection(dataMap) }

        if (config.includeDisplayInfo) {
            // 1. No timeout, wait until every job is complete
            jobs.joinAll()
        } else {
            // 2. Timeout-based execution, cancel on timeout
            // A timeout of zero or less returns null at once, so every task is cancelled and the
            // map may be empty.
            val result = withTimeoutOrNull(config.timeoutMillis) {
                // joinAll returns Unit, so a null result can only mean the timeout expired.
                jobs.joinAll()
            }

            if (result == null) {
                // Timed out — cancel remaining jobs
                parentJob.cancel()
            }
        }
        // failure is read only after waiting ends; if any task threw, the whole call fails and the
        // partial map is discarded rather than encoded.
        failure?.let { throw it }
        // After a timeout, cancelled tasks stuck in non-suspending work may still be writing, so
        // the encoded map can hold a different subset of keys from call to call.
        return encodeFetchData(dataMap)
    }

    /**
     * Most store methods follow this pattern: call a provider with context and write its result
     * under a fixed key; results passed through toString are re-parsed by encodeFetchData and
     * nested when they are JSON object text.
     */
    private suspend fun storeAppAndDeviceInformation(dataMap: ConcurrentHashMap<String, Any>) = withContext(Dispatchers.Default) {
        val data = DeviceInfoProvider.collectDeviceInfo(context)
        dataMap["app_device_info"] = data.toString()
    }

    private suspend fun storeAppClonedDetection(dataMap: ConcurrentHashMap<String, Any>) = withContext(Dispatchers.Default) {
        val data = VirtualSpaceDetector.isVirtualSpace(context, packageName)
        // Stored without toString, so encodeFetchData keeps it as a number or boolean if it is one
        // and uses its text otherwise.
        dataMap["app_cloned_detection"] = data
    }

    private suspend fun storeAudioInfo(dataMap: ConcurrentHashMap<String, Any>) = withContext(Dispatchers.Default) {
        val data = AudioInfoProvider.collectAudioInfo(context)
        dataMap["audio_info"] = data.toString()
    }

    private suspend fun storeBatteryInfo(dataMap: ConcurrentHashMap<String, Any>) = withContext(Dispatchers.Default) {
        val data = BatteryInfoProvider.collectBatteryInfo(context)
        dataMap["battery_info"] = data.toString()
    }

    /**
     * Delegates to StoreBootInfoCoroutine with the shared map; the other Store...Coroutine helpers
     * below are called the same way.
     */
    private suspend fun storeBootInfo(dataMap: ConcurrentHashMap<String, Any>) =
        withContext(Dispatchers.Default) { StoreBootInfoCoroutine(dataMap) }

    private suspend fun storeCarrierInfo(dataMap: ConcurrentHashMap<String, Any>) = withContext(Dispatchers.Default) {
        val data = TelephonyInfoProvider.collectTelephonyInfo(context)
        dataMap["carrier_info"] = data.toString()
    }

    private suspend fun storeCpuInfo(dataMap: ConcurrentHashMap<String, Any>) =
        withContext(Dispatchers.Default) { StoreCpuInfoCoroutine(dataMap) }

    private suspend fun storeEmulatorDetection(dataMap: ConcurrentHashMap<String, Any>) =
        withContext(Dispatchers.Default) { StoreEmulatorDetectionCoroutine(dataMap) }

    private suspend fun storeFactoryResetDetection(dataMap: ConcurrentHashMap<String, Any>) =
        withContext(Dispatchers.Default) { StoreFactoryResetDetectionCoroutine(dataMap) }

    private suspend fun storeFridaDetection(dataMap: ConcurrentHashMap<String, Any>) =
        withContext(Dispatchers.Default) { StoreFridaDetectionCoroutine(dataMap) }

    private suspend fun storeGeoLocationSpoofing(dataMap: ConcurrentHashMap<String, Any>) = withContext(Dispatchers.Default) {
        // Called with null for both trailing arguments.
        val data = LocationSpoofDetector.isLocationSpoofed(context, null, null)
        dataMap["geo_location_spoofing"] = data
    }

    private suspend fun storeIpDetection(dataMap: ConcurrentHashMap<String, Any>) =
        withContext(Dispatchers.Default) { StoreIpDetectionCoroutine(dataMap) }

    private suspend fun storeKernelInfo(dataMap: ConcurrentHashMap<String, Any>) =
        withContext(Dispatchers.Default) { StoreKernelInfoCoroutine(dataMap) }

    private suspend fun storeLocalLanguageInfo(dataMap: ConcurrentHashMap<String, Any>) = withContext(Dispatchers.Default) {
        val data = LocaleInfoProvider.collectLocaleInfo(context)
        dataMap["local_language_info"] = data.toString()
    }

    private suspend fun storeLocalTimeZoneInfo(dataMap: ConcurrentHashMap<String, Any>) =
        withContext(Dispatchers.Default) { StoreLocalTimeZoneInfoCoroutine(dataMap) }

    private suspend fun storeLocationInfo(dataMap: ConcurrentHashMap<String, Any>) = withContext(Dispatchers.Default) {
        // Nothing is written here directly; the map is handed to LocationInfoCallback, and
        // anything it stores appears in the result only if stored before initialize encodes the
        // map.
        LocationProvider.requestLocation(context, LocationInfoCallback(dataMap))
    }

    private suspend fun storeNetworkInfo(dataMap: ConcurrentHashMap<String, Any>) = withContext(Dispatchers.Default) {
        val data = NetworkInfoProvider.collectNetworkInfo(context)
        dataMap["network_info"] = data.toString()
    }

    private suspend fun storeRootDetection(dataMap: ConcurrentHashMap<String, Any>) =
        withContext(Dispatchers.Default) { StoreRootDetectionCoroutine(dataMap, this@CFDIFetchData) }

    private suspend fun storeScreenBrightnessInfo(dataMap: ConcurrentHashMap<String, Any>) = withContext(Dispatchers.Default) {
        val data = BrightnessProvider.readScreenBrightness(context)
        dataMap["screen_brightness_info"] = data
    }

    private suspend fun storeScreenResolutionInfo(dataMap: ConcurrentHashMap<String, Any>) = withContext(Dispatchers.Default) {
        val data = DisplayInfoProvider.collectDisplayMetrics(context)
        // Stored as returned rather than through toString, so encodeFetchData picks its JSON form
        // by its runtime type.
        dataMap["screen_resolution_info"] = data
    }

    private suspend fun storeScreenUptimeInfo(dataMap: ConcurrentHashMap<String, Any>) =
        withContext(Dispatchers.Default) { StoreScreenUptimeInfoCoroutine(dataMap) }

    private suspend fun storeStorageInfo(dataMap: ConcurrentHashMap<String, Any>) =
        withContext(Dispatchers.Default) { StoreStorageInfoCoroutine(dataMap) }

    private suspend fun storeVisitorId(dataMap: ConcurrentHashMap<String, Any>) = withContext(Dispatchers.Default) {
        val data = DeviceId.deviceFingerprint(context)
        // Written under visitor_id, the first task launched and the only one before any flag
        // check.
        dataMap["visitor_id"] = data
    }

    private suspend fun storeWifiAccessIdInfo(dataMap: ConcurrentHashMap<String, Any>) = withContext(Dispatchers.Default) {
        val data = WifiInfoProvider.getWifiInfo(context)
        dataMap["wifi_access_id_info"] = data
    }
}
