/*
 * Returns the JVM's os.version property, usually the kernel version, or null.
 */
package com.cashfree.device_intelligence_core.risk

internal class OsVersionProvider {
    companion object OsVersionReader {
        fun readOsVersion(): String? {
            return System.getProperty("os.version")
        }
    }
}
