/*
 * Suspends the caller until every job in the list completes; an empty list returns at once.
 */
package com.cashfree.device_intelligence_core.fetcher

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

suspend fun AwaitJobsCoroutine(jobs: List<Job>) {
    jobs.joinAll()
}
