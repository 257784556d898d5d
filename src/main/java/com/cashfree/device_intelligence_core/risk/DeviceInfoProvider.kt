/*
 * Builds a JSONObject of device identity and build fields: the ANDROID_ID setting, the OS release
 * and SDK level, and board, brand, hardware, model and serial constants from Build. All values are
 * read straight from the platform with no fallbacks, so any of them can be null or a placeholder.
 */
package com.cashfree.device_intelligence_core.risk

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import org.json.JSONObject

internal class DeviceInfoProvider {
    /**
     * Lint's HardwareIds warning, raised for reading ANDROID_ID, is suppressed for the whole
     * companion.
     */
    @SuppressLint("HardwareIds")
    companion object DeviceInfoReader {
        fun collectDeviceInfo(context: Context): JSONObject {
            val deviceInfoJson = JSONObject()
            // ANDROID_ID is scoped per app signing key and user on recent Android releases, so
            // other apps see a different value.
            deviceInfoJson.put("deviceId", Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
            deviceInfoJson.put("releaseVersion", Build.VERSION.RELEASE)
            deviceInfoJson.put("sdkVersion", Build.VERSION.SDK_INT)
            deviceInfoJson.put("board", Build.BOARD)
            deviceInfoJson.put("bootloader", Build.BOOTLOADER)
            deviceInfoJson.put("brand", Build.BRAND)
            deviceInfoJson.put("device", Build.DEVICE)
            deviceInfoJson.put("hardware", Build.HARDWARE)
            deviceInfoJson.put("manufacturer", Build.MANUFACTURER)
            deviceInfoJson.put("model", Build.MODEL)
            deviceInfoJson.put("product", Build.PRODUCT)
            deviceInfoJson.put("serial", Build.SERIAL)
            return deviceInfoJson
        }
    }
}
