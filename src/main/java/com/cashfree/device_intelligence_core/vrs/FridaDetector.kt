/*
 * Reports whether the Frida instrumentation toolkit seems present by trying four independent
 * probes: a process listing, the app's own memory maps, two local ports and known file paths.
 * isFridaDetected stops at the first probe that returns true, and each probe turns its errors into
 * false.
 */
package com.cashfree.device_intelligence_core.vrs

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.Socket

class FridaDetector {
    companion object{
        fun isFridaDetected(): Boolean {
            return hasFridaProcess() || hasFridaMaps() || hasFridaPort() || hasFridaFiles()
        }

        private fun hasFridaProcess(): Boolean {
            return try {
                val process = Runtime.getRuntime().exec("ps | grep frida-server")
                val reader = InputStreamReader(process.inputStream)
                val bufferedReader = BufferedReader(reader)
                // Only the first output line is read, and a null line gives false.
                val output = bufferedReader.readLine()
                bufferedReader.close()
                output?.contains("frida-server") == true
            } catch (e: Exception) {
                false
            }
        }

        private fun hasFridaMaps(): Boolean {
            return try {
                // Each mapping line of this process is scanned for "frida-agent", and the reader
                // is closed both on a match and at end of file.
                val file = File("/proc/self/maps")
                if (file.exists()) {
                    val reader = BufferedReader(FileReader(file))
                    var line: String?
                    while (reader.readLine().also { line = it } != null) {
                        if (line!!.contains("frida-agent")) {
                            reader.close()
                            return true
                        }
                    }
                    reader.close()
                }
                false
            } catch (e: Exception) {
                false
            }
        }

        private fun hasFridaPort(): Boolean {
            val fridaPorts = listOf(27042, 27043) // Default Frida ports
            for (port in fridaPorts) {
                try {
                    val socket = Socket()
                    // Each connect waits at most 1000 ms, so a run where both ports are closed can
                    // block for about two seconds and belongs off the UI thread.
                    socket.connect(InetSocketAddress("localhost", port), 1000)
                    socket.close()
                    return true
                } catch (ignored: Exception) {
                }
            }
            return false
        }

        private fun hasFridaFiles(): Boolean {
            val fridaFiles = listOf(
                "/data/local/tmp/frida-server",
                "/data/local/tmp/re.frida.server",
                "/data/local/tmp/re.frida.server.so"
            )
            return fridaFiles.any { File(it).exists() }
        }
    }
}
