/*
 * Flags an emulator when any Build property or file path matches the EmulatorSignatures lists or
 * one of a few literal generic markers.
 */
package com.cashfree.device_intelligence_core.vrs

import android.os.Build
import com.cashfree.device_intelligence_core.utils.EmulatorSignatures
import java.io.File

class EmulatorDetector {
    companion object{
        fun isEmulator(): Boolean {
            // The || chain stops at the first match, so the file-existence probes run last and
            // only when every Build check has failed.
            return (
                    Build.PRODUCT in EmulatorSignatures.products() ||
                            Build.MANUFACTURER in EmulatorSignatures.manufacturers() ||
                            Build.BRAND == "generic" ||
                            Build.DEVICE == "generic" ||
                            Build.HARDWARE in EmulatorSignatures.hardware() ||
                            EmulatorSignatures.fingerprints().any { Build.FINGERPRINT.contains(it) } ||
                            Build.FINGERPRINT.contains("generic") ||
                            Build.MODEL.contains("Emulator") ||
                            Build.MODEL.contains("Android SDK built for x86") ||
                            EmulatorSignatures.emulatorFiles().any { File(it).exists() }
                    )
        }
    }
}
