/*
 * Gives time since boot from SystemClock.uptimeMillis, which leaves out deep sleep. Each coarser
 * unit is truncated by integer division of the one below it.
 */
package com.cashfree.device_intelligence_core.risk

import android.os.SystemClock

internal class BootTimeProvider {
    companion object BootTimeReader {
        fun getUptimeMillis(): Long = SystemClock.uptimeMillis()

        fun getUptimeSeconds(): Long = getUptimeMillis() / 1000

        fun getUptimeMinutes(): Long = getUptimeSeconds() / 60

        fun getUptimeHours(): Long = getUptimeMinutes() / 60
    }
}
