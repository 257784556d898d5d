package com.cashfree.device_intelligence_core.vrs

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.cashfree.device_intelligence_core.utils.VirtualSpacePaths
import java.io.File

class VirtualSpaceDetector {
    companion object {
        /**
         * Any matching check returns true at once, and any exception yields false. A null
         * packageName skips the package comparison.
         */
        fun isVirtualSpace(context: Context, packageName: String?): Boolean {
            return try {
                val suspiciousPaths = VirtualSpacePaths.paths()

                // Check internal storage path for known virtual environment paths
                val internalStorage: File = context.filesDir
                for (path in suspiciousPaths) {
                    if (internalStorage.absolutePath.contains(path)) {
                        return true // Found a suspicious path, indicating a virtual environment
                    }
                }

                // Additional check for cloned or parallel process
                val uid: Int = Process.myUid()
                // An Android uid is the user id times 100000 plus the app id, so 1010123 is user
                // 10, app 10123. Anything above 100000 means a user other than 0.
                if (uid > 100000) {
                    // This range typically indicates a cloned user or virtual environment
                    return true
                }

                // Check if the app is running as a child process or has gone parallel
                val currentProcessName = getCurrentProcessName(context)
                // A null process name counts as neither cloned nor parallel.
                val isClonedProcess = currentProcessName?.contains(":cloned") == true
                val isParallelProcess = currentProcessName?.contains(":parallel") == true

                // If we are in a child process context or the package name isn't what we expect
                if ((isClonedProcess || isParallelProcess) || (packageName != null && packageName != context.packageName)) {
                    // This could indicate a cloned or parallel app environment
                    return true
                }

                // If none of the checks pass, we are probably not in a virtual environment
                false
            } catch (e: Exception) {
                e.printStackTrace()
                // Treated as not virtual when an exception occurs
                false
            }
        }

        // Method to get the current process name
        private fun getCurrentProcessName(context: Context): String? {
            return try {
                val pid = Process.myPid()
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                // Returns null when the service or process list is unavailable or when no entry
                // matches this pid.
                manager?.runningAppProcesses?.find { it.pid == pid }?.processName
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
