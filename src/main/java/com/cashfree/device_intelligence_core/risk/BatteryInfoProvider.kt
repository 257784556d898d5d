/*
 * Reads the sticky battery-changed broadcast once and turns its extras into a JSONObject with
 * charge percentage, charging flag, plug type, health label and temperature. Each extra falls back
 * to -1 when the intent or the extra is absent.
 */
package com.cashfree.device_intelligence_core.risk

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import org.json.JSONObject

internal class BatteryInfoProvider {
    companion object BatteryInfoReader {
        fun collectBatteryInfo(context: Context): JSONObject {
            // Passing a null receiver registers nothing and just returns the last sticky
            // ACTION_BATTERY_CHANGED intent, or null.
            val batteryStatus: Intent? = IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { filter ->
                context.registerReceiver(null, filter)
            }

            val batteryLevel = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
            val batteryScale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
            // Integer division truncates the result: level 45 with scale 100 gives 45, and level 2
            // with scale 3 gives 66.
            val batteryPercentage = (batteryLevel * 100) / batteryScale

            val batteryStatusValue = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
            // A full battery counts as charging, so a device left plugged in at 100% reports true.
            val isCharging = batteryStatusValue == BatteryManager.BATTERY_STATUS_CHARGING || batteryStatusValue == BatteryManager.BATTERY_STATUS_FULL

            val chargePlug = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
            // Only AC and USB are named, so any other plug value, and the -1 fallback, becomes
            // "None".
            val chargePluggedType = when (chargePlug) {
                BatteryManager.BATTERY_PLUGGED_AC -> "AC"
                BatteryManager.BATTERY_PLUGGED_USB -> "USB"
                else -> "None"
            }

            val batteryHealth = batteryStatus?.getIntExtra(BatteryManager.EXTRA_HEALTH, -1) ?: -1
            // Unknown, unlisted and missing health codes all come out as "Unknown".
            val batteryHealthType = when (batteryHealth) {
                BatteryManager.BATTERY_HEALTH_COLD -> "Cold"
                BatteryManager.BATTERY_HEALTH_DEAD -> "Dead"
                BatteryManager.BATTERY_HEALTH_GOOD -> "Good"
                BatteryManager.BATTERY_HEALTH_OVERHEAT -> "Overheat"
                BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "Over Voltage"
                BatteryManager.BATTERY_HEALTH_UNKNOWN -> "Unknown"
                BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "Unspecified Failure"
                else -> "Unknown"
            }

            val batteryTemperatureRaw = batteryStatus?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) ?: -1
            // The extra is in tenths of a degree Celsius, so 312 becomes 31.2, and a missing value
            // becomes -0.1.
            val batteryTemperature = batteryTemperatureRaw / 10.0

            val batteryInfoJson = JSONObject()
            batteryInfoJson.put("batteryPercentage", batteryPercentage)
            batteryInfoJson.put("isCharging", isCharging)
            batteryInfoJson.put("chargeType", chargePluggedType)
            batteryInfoJson.put("batteryHealth", batteryHealthType)
            batteryInfoJson.put("batteryTemperature", batteryTemperature)
            return batteryInfoJson
        }
    }
}
