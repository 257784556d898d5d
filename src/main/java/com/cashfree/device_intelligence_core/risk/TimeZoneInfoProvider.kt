/*
 * Describes the default time zone: its ID, display name, standard offset and the current local
 * time with its numeric offset, as a JSONObject.
 */
package com.cashfree.device_intelligence_core.risk

import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONObject

internal class TimeZoneInfoProvider {
    companion object TimeZoneInfoReader {
        fun collectTimeZoneInfo(): JSONObject {
            val calendar = Calendar.getInstance()
            val timeZone = calendar.timeZone

            val timeZoneId = timeZone.id
            val displayName = timeZone.displayName
            // rawOffset is the standard offset only, so daylight saving is not included in
            // "offset", although currentTime's Z field does include it.
            val offsetInMillis = timeZone.rawOffset
            val offsetHours = offsetInMillis / (1000 * 60 * 60)
            // For -12600000 ms, hours is -3 and minutes is -210 % 60 = -30. The absolute values
            // with the sign prefix give "-03:30".
            val offsetMinutes = (offsetInMillis / (1000 * 60)) % 60

            // Z prints an RFC 822 offset such as "+0530". The format uses the default locale.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z")
            dateFormat.timeZone = timeZone
            val currentTime = dateFormat.format(calendar.time)

            val timeZoneInfoJson = JSONObject()
            timeZoneInfoJson.put("timeZoneId", timeZoneId)
            timeZoneInfoJson.put("displayName", displayName)
            timeZoneInfoJson.put("offset", (if (offsetInMillis < 0) "-" else "") + "%02d:%02d".format(Math.abs(offsetHours), Math.abs(offsetMinutes)))
            timeZoneInfoJson.put("currentTime", currentTime)
            return timeZoneInfoJson
        }
    }
}
