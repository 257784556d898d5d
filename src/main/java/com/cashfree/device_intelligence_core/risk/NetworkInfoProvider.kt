/*
 * Reports connectivity as a JSONObject from two ConnectivityManager views: the legacy active
 * NetworkInfo for the connected flag and type name, and NetworkCapabilities for internet and VPN
 * flags. Only isConnected is always present, and the other keys appear only when their source
 * object is non-null.
 */
package com.cashfree.device_intelligence_core.risk

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.json.JSONObject

internal class NetworkInfoProvider {
    companion object NetworkInfoReader {
        fun collectNetworkInfo(context: Context): JSONObject {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfoJson = JSONObject()

            // Checking network information
            val activeNetwork = connectivityManager.activeNetworkInfo
            // "Connecting" counts as connected. With no active network the flag is false and
            // networkType is left out.
            val isConnected = activeNetwork?.isConnectedOrConnecting ?: false
            networkInfoJson.put("isConnected", isConnected)

            if (activeNetwork != null) {
                networkInfoJson.put("networkType", activeNetwork.typeName)
            }

            // Checking additional network capabilities
            val network = connectivityManager.activeNetwork
            // With no active network, no capabilities are returned, so both capability keys are
            // left out of the result.
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            if (capabilities != null) {
                networkInfoJson.put("hasInternetCapability", capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                networkInfoJson.put("isConnectedToVpn", capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
            }

            return networkInfoJson
        }
    }
}
