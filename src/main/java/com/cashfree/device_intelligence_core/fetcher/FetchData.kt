/*
 * Runs a blocking device-data fetch on a new single-thread executor and returns its pair of
 * strings, or "{}" with a Base64 message on failure. fetchData reaches the suspending initialize
 * through runBlocking.
 */
package com.cashfree.device_intelligence_core.fetcher

import android.content.Context
import android.util.Base64
import com.cashfree.device_intelligence_core.model.FetchOptions
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Runs the fetch on its own single-thread executor, shut down when the call returns. Any failure
 * returns "{}" first and a Base64 message second.
 */
fun fetchDataWithTimeout(context: Context, config: FetchOptions, packageName: String?): Pair<String, String> {
    val executor = Executors.newSingleThreadExecutor()
    var future: Future<Pair<String,String>>? = null

    return try {
        future = executor.submit(Callable { fetchData(context, config, packageName) })
        // get blocks the caller until fetchData finishes; a failure inside it arrives as
        // ExecutionException, whose message is the cause's toString().
        future.get()
    } catch (e: TimeoutException) {
        // Interrupts the worker so a timed-out fetch stops running.
        future?.cancel(true)
        // Fixed Base64 message used only for the timeout case.
        Pair("{}", "T3BlcmF0aW9uIHRpbWVkIG91dA==")
    } catch (e: Exception) {
        // NO_WRAP keeps the message on one line.
        Pair("{}", Base64.encodeToString((e.message.orEmpty()).toByteArray(),Base64.NO_WRAP))
    } finally {
        // shutdown accepts no new work and does not interrupt, so the worker thread ends once its
        // task is done.
        executor.shutdown()
    }
}

private fun fetchData(context: Context, config: FetchOptions, packageName: String?): Pair<String, String> {
    // Blocks the executor thread until initialize finishes on the IO dispatcher.
    return runBlocking(Dispatchers.IO) {
        CFDIFetchData(context, config, packageName).initialize()
    }
}
