/*
 * Fetches the fused provider's last known location asynchronously and passes it to the callback as
 * JSON with latitude and longitude. The callback gets null when neither location permission is
 * granted, when no last location exists, or when the task fails. So each request yields one
 * result, and callers must treat null as no data.
 */
package com.cashfree.device_intelligence_core.vrs

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import org.json.JSONObject

class LocationProvider {
    companion object {
        // Fetch the last known location and pass it to the callback as JSON
        @SuppressLint("MissingPermission")
        fun requestLocation(context: Context, callback: (String?) -> Unit) {
            val locationClient = LocationServices.getFusedLocationProviderClient(context)
            // It returns early only when both fine and coarse permissions are denied; either grant
            // is enough to go on.
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED

            ) {
                callback(null)
                return
            }

            locationClient.lastLocation.addOnSuccessListener(OnSuccessListener { location: Location? ->
                if (location != null) {
                    val jsonString = JSONObject().apply {
                        put("latitude", location.latitude)
                        put("longitude", location.longitude)
                    }.toString()
                    callback(jsonString)
                } else {
                    callback(null)
                }
            }).addOnFailureListener { e ->
                handleLocationError(callback, e)
            }
        }

        /**
         * Logs the failure and still reports null, so the caller is not left waiting.
         */
        private fun handleLocationError(callback: (String?) -> Unit, e: Exception) {
            e.printStackTrace()
            callback(null)
        }
    }
}
