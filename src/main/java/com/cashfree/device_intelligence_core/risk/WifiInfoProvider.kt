/*
 * Returns the connected Wi-Fi network's SSID and BSSID as a JSON string. When a permission is
 * missing or either value is null, it returns a JSON object with an "Error" key instead. Callers
 * get a string in every case and must check for that key.
 */
package com.cashfree.device_intelligence_core.risk

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import androidx.core.content.ContextCompat
import org.json.JSONObject

class WifiInfoProvider {
    /**
     * This suppresses lint for the companion's calls; the runtime permission check in getWifiInfo
     * is what guards them.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    companion object{
        fun getWifiInfo(context: Context): String {
            // ACCESS_WIFI_STATE and ACCESS_FINE_LOCATION must both be granted, and missing either
            // one returns before WifiManager is touched.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return JSONObject().apply {
                    put("Error", "Required permissions are not granted")
                }.toString()
            }

            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val connectionInfo = wifiManager.connectionInfo
            val ssid = connectionInfo.ssid
            val bssid = connectionInfo.bssid

            return if (ssid != null && bssid != null) {
                JSONObject().apply {
                    put("SSID", ssid)
                    put("BSSID", bssid)
                }.toString()
            } else {
                JSONObject().apply {
                    put("Error", "Wi-Fi information is not available")
                }.toString()
            }
        }
    }



}
