/*
 * Reports the primary locale of the context's configuration: its language and country codes and
 * their display names, in a JSONObject.
 */
package com.cashfree.device_intelligence_core.risk

import android.content.Context
import java.util.Locale
import org.json.JSONObject

class LocaleInfoProvider {
    companion object LocaleInfoReader {
        fun collectLocaleInfo(context: Context): JSONObject {
            // configuration.locales needs API 24 or later. Index 0 is the user's top-priority
            // locale.
            val locale: Locale =context.resources.configuration.locales[0]
            val languageCode = locale.language
            val countryCode = locale.country
            val displayLanguage = locale.displayLanguage
            // Display names are localized in the default locale, for example "English" and
            // "India", and the country fields are empty when the locale has no region.
            val displayCountry = locale.displayCountry
            val localeInfo = JSONObject()
            localeInfo.put("languageCode", languageCode)
            localeInfo.put("countryCode", countryCode)
            localeInfo.put("displayLanguage", displayLanguage)
            localeInfo.put("displayCountry", displayCountry)
            return localeInfo
        }
    }
}
