/*
 * Measures time since boot with elapsedRealtime, which includes deep sleep, and returns it both as
 * a days/hours/minutes/seconds phrase and as a formatted wall-clock boot timestamp.
 */
package com.cashfree.device_intelligence_core.risk

import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

internal class UptimeInfoProvider {
    companion object UptimeInfoReader {
        fun collectUptimeInfo(): JSONObject {
            val uptimeMillis = SystemClock.elapsedRealtime()
            val uptimeSeconds = uptimeMillis / 1000
            val uptimeMinutes = uptimeSeconds / 60
            val uptimeHours = uptimeMinutes / 60
            val uptimeDays = uptimeHours / 24

            // For 90061000 ms: 90061 s, 1501 min, 25 h and 1 day, which gives "1 days, 1 hours, 1
            // minutes, 1 seconds".
            val uptimeFormatted = String.format(
                "%d days, %d hours, %d minutes, %d seconds",
                uptimeDays,
                uptimeHours % 24,
                uptimeMinutes % 60,
                uptimeSeconds % 60
            )

            // The boot time is the current wall clock minus the elapsed time, so it moves whenever
            // the user or the network changes the clock.
            val bootTimeMillis = System.currentTimeMillis() - uptimeMillis
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val bootTimeString = dateFormat.format(Date(bootTimeMillis))

            val jsonObject = JSONObject()
            jsonObject.put("uptime", uptimeFormatted)
            jsonObject.put("bootTime", bootTimeString)
            return jsonObject
        }
    }
}
