/*
 * Reports total and available space for the data partition and, when it is mounted, for primary
 * external storage, as a JSON string with readable sizes. Each size helper reads a StatFs snapshot
 * and multiplies block counts by block size. buildStorageJson then runs every byte count through
 * formatBytes and nests the results. When external storage is not mounted, a message string takes
 * the place of its size object, so consumers must handle both shapes.
 */
package com.cashfree.device_intelligence_core.risk

import android.os.Environment
import android.os.StatFs
import org.json.JSONObject

class StorageInfo {
    companion object{
        /**
         * Divides by 1024 until the value is below 1024 or the unit reaches TB, then prints two
         * decimals, so 1536 gives "1.50 KB" and 0 gives "0.00 B". String.format uses the default
         * locale, so the decimal separator may be a comma.
         */
        private fun formatBytes(bytes: Long): String {
            val units = arrayOf("B", "KB", "MB", "GB", "TB")
            var size = bytes.toDouble()
            var unitIndex = 0
            while (size >= 1024 && unitIndex < units.size - 1) {
                size /= 1024
                unitIndex++
            }
            return String.format("%.2f %s", size, units[unitIndex])
        }

        private fun internalStorageInfo(): Pair<Long, Long> {
            val dataDir = Environment.getDataDirectory()
            val stat = StatFs(dataDir.path)
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            val availableBlocks = stat.availableBlocksLong

            val totalStorage = totalBlocks * blockSize
            // availableBlocksLong counts only the blocks that apps may use, so Available can be
            // lower than the raw free space.
            val availableStorage = availableBlocks * blockSize
            return Pair(totalStorage, availableStorage)
        }

        private fun externalStorageInfo(): Pair<Long, Long>? {
            // Any state other than MEDIA_MOUNTED, read-only mounts included, returns null, and the
            // caller then writes the not-available message.
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                return null
            }
            val externalDir = Environment.getExternalStorageDirectory()
            val stat = StatFs(externalDir.path)
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            val availableBlocks = stat.availableBlocksLong

            val totalStorage = totalBlocks * blockSize
            val availableStorage = availableBlocks * blockSize
            return Pair(totalStorage, availableStorage)
        }

        fun buildStorageJson(): String {

            // Internal storage details
            val (internalTotal, internalAvailable) = internalStorageInfo()
            val internalJson = JSONObject().apply {
                put("Total", formatBytes(internalTotal))
                put("Available", formatBytes(internalAvailable))
            }

            // External storage details
            val externalInfo = externalStorageInfo()
            val externalJson = externalInfo?.let { (total, available) ->
                JSONObject().apply {
                    put("External Storage", JSONObject().apply {
                        put("Total", formatBytes(total))
                        put("Available", formatBytes(available))
                    })
                }
            } ?: JSONObject().apply {
                put("External Storage", "Not available or not mounted")
            }

            // Combine internal and external storage info
            val json = JSONObject().apply {
                put("Internal", JSONObject().apply {
                    put("Internal Storage", internalJson)
                })
                put("External", externalJson)
            }

            return json.toString()
        }
    }
}
