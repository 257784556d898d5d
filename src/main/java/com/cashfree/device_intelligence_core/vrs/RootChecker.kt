/*
 * Hands root detection entirely to the RootBeer library, creating a new checker on every call.
 */
package com.cashfree.device_intelligence_core.vrs

import android.content.Context
import com.scottyab.rootbeer.RootBeer

class RootChecker {
    companion object{
        fun isRooted(context: Context): Boolean {
            return RootBeer(context).isRooted()
        }
    }
}
