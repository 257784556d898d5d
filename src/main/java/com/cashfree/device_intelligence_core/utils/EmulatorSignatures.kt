/*
 * Holds lists of build strings and device file paths tied to emulators. Each list is built anew
 * and read-only on every call, and all are reached through the companion.
 */
package com.cashfree.device_intelligence_core.utils

/**
 * Build values and files that emulators are known to report, read by EmulatorDetector.
 */
class EmulatorSignatures {
    companion object {
        fun products(): List<String> = listOf(
            "sdk", "google_sdk", "sdk_x86", "sdk_google", "sdk_gphone_x86", "sdk_gphone64_x86_64",
            "sdk_gphone64_arm64", "vbox86p", "emulator", "simulator"
        )

        fun manufacturers(): List<String> = listOf("Genymotion", "BlueStacks")

        fun hardware(): List<String> = listOf("goldfish", "ranchu", "vbox86", "nox", "ttVM_x86")

        /** Parts of Build.FINGERPRINT. */
        fun fingerprints(): List<String> = listOf("generic/sdk/generic", "sdk_gphone", "vbox86p", "ttVM_Hdragon")

        /**
         * Device nodes, sockets, libraries and binaries under /dev, /sys and /system, all given as
         * absolute paths.
         */
        fun emulatorFiles(): List<String> = listOf(
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props", "/dev/socket/genyd", "/dev/socket/baseband_genyd"
        )
    }
}
