/*
 * Derives a device fingerprint by joining the ANDROID_ID, model, manufacturer and hardware values
 * with pipes, using a fixed placeholder for any null, and hashing that string to hex through
 * HashUtils.
 */
package com.cashfree.device_intelligence_core.risk

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.cashfree.device_intelligence_core.utils.HashUtils

class DeviceId {
    companion object {
        fun deviceFingerprint(context: Context): String {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown_device_id"
            val model = Build.MODEL ?: "unknown_model"
            val manufacturer = Build.MANUFACTURER ?: "unknown_manufacturer"
            val hardware = Build.HARDWARE ?: "unknown_hardware"

            // The joined string looks like "abc|M1|Acme|hw", and changing the field order or the
            // separator changes every fingerprint.
            val deviceData = "$androidId|$model|$manufacturer|$hardware"
            return HashUtils.hashToHex(deviceData)
        }
    }
}
