/*
 * Judges whether location data looks spoofed by OR-ing four signals: the mock-location setting,
 * installed fake-GPS launchers, an implausible speed between two fixes, and a VPN on the active
 * network. The checks run in that order and stop at the first true.
 */
package com.cashfree.device_intelligence_core.vrs

import android.content.Context
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings

class LocationSpoofDetector {
    companion object {
        fun isLocationSpoofed(context: Context, lastKnownLocation: Location?, currentLocation: Location?): Boolean {
            return isMockLocationEnabled(context) ||
                    hasMockApps(context) ||
                    isSpeedTooHigh(lastKnownLocation, currentLocation) ||
                    hasVpnTransport(context)
        }

        private fun isSpeedTooHigh(lastKnownLocation: Location?, currentLocation: Location?): Boolean {
            if (lastKnownLocation != null && currentLocation != null) {
                val timeDiff = (currentLocation.time - lastKnownLocation.time) / 1000.0 // in seconds
                val distance = lastKnownLocation.distanceTo(currentLocation) // in meters
                // Equal timestamps divide by zero: any nonzero distance gives Infinity and is
                // flagged, while zero distance gives NaN and is not. A current fix older than the
                // last one gives a negative speed and passes. For example, 1000 m over 10 s is 100
                // m/s and is flagged.
                val speed = distance / timeDiff // in meters/second
                return speed > 50.0 // suspicious if > 50 m/s (~180 km/h)
            }
            return false
        }

        private fun isMockLocationEnabled(context: Context): Boolean {
            return Settings.Secure.getInt(
                context.contentResolver,
                Settings.Secure.ALLOW_MOCK_LOCATION,
                0
            ) != 0
        }


        private fun hasMockApps(context: Context): Boolean {
            val mockAppPackageNames = listOf(
                "com.fakegps",
                "com.gpsfaker",
                "com.gpsspoofing"
            )

            val packageManager = context.packageManager
            // getLaunchIntentForPackage returns null when a package is absent, has no launcher
            // activity, or is not visible to this app.
            return mockAppPackageNames.any { packageName ->
                packageManager.getLaunchIntentForPackage(packageName) != null
            }
        }


        private fun hasVpnTransport(context: Context): Boolean {

            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork
            val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            // A null active network or null capabilities counts as no VPN.
            return networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        }
    }
}
