/*
 * Estimates when the device booted by subtracting the time elapsed since boot from the current
 * wall clock, formatted in the default time zone; at 10:00:00 with 3,600,000 ms elapsed it returns
 * 09:00:00.
 */
package com.cashfree.device_intelligence_core.vrs

import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BootTimeProvider {
    companion object{
        fun getBootTime(): String {
            return try {
                val bootTimeMillis: Long = System.currentTimeMillis() - SystemClock.elapsedRealtime()
                val date = Date(bootTimeMillis)
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                sdf.format(date)
            } catch (e: Exception) {
                e.printStackTrace()
                "Data not available"
            }
        }
    }
}
