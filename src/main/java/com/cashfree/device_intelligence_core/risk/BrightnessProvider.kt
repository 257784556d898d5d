/*
 * Reads the system screen-brightness setting as its raw stored level, not a percentage, and
 * returns -1 when the setting does not exist.
 */
package com.cashfree.device_intelligence_core.risk

import android.content.Context
import android.provider.Settings

internal class BrightnessProvider {
    companion object BrightnessReader {
        fun readScreenBrightness(context: Context): Int {
            return try {
                Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
            } catch (e: Settings.SettingNotFoundException) {
                -1
            }
        }
    }
}
