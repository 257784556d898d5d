/*
 * Reads the carrier name and SIM country code from TelephonyManager into a JSONObject.
 */
package com.cashfree.device_intelligence_core.risk

import android.content.Context
import android.telephony.TelephonyManager
import org.json.JSONObject

internal class TelephonyInfoProvider {
    companion object TelephonyInfoReader {
        fun collectTelephonyInfo(context: Context): JSONObject {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // The "Unknown" fallback applies only to null, so an empty string, such as with no SIM
            // or no registered network, is kept as is.
            val carrierName = telephonyManager.networkOperatorName ?: "Unknown"
            val simCountryIso = telephonyManager.simCountryIso ?: "Unknown"

            val jsonObject = JSONObject()
            jsonObject.put("carrierName", carrierName)
            jsonObject.put("simCountryIso", simCountryIso)
            return jsonObject
        }
    }
}
