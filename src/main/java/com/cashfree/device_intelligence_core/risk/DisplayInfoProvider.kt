/*
 * Reads the default display's metrics and returns them as a JSON string rather than a JSONObject.
 * The keys are readable labels, and most values carry their unit inside the string. A caller that
 * merges this with the other readers' JSONObjects has to parse it first.
 */
package com.cashfree.device_intelligence_core.risk

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import org.json.JSONObject

internal class DisplayInfoProvider {
    companion object DisplayInfoReader {
        fun collectDisplayMetrics(context: Context): String {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // defaultDisplay and getMetrics report the area the app can use, which may be smaller
            // than the physical panel.
            val display = windowManager.defaultDisplay

            // Retrieve screen properties
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            display.getMetrics(metrics)

            val screenWidth = metrics.widthPixels
            val screenHeight = metrics.heightPixels
            val density = metrics.density
            val densityDpi = metrics.densityDpi
            val xdpi = metrics.xdpi
            val ydpi = metrics.ydpi

            val displayMetricsObject=JSONObject()

            // Fill the metrics object
            displayMetricsObject.put("Screen Width", "$screenWidth px")
            displayMetricsObject.put("Screen Height",  "$screenHeight px")
            displayMetricsObject.put("Screen Density (scale)", density)
            displayMetricsObject.put("Screen Density (DPI)",  "$densityDpi dpi")
            displayMetricsObject.put("X DPI",  "$xdpi dpi")
            displayMetricsObject.put("Y DPI", "$ydpi dpi")



            return displayMetricsObject.toString()
        }
    }
}
