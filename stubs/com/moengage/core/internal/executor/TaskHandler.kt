// Stand-in for the MoEngage core SDK's task handler (not served by any registry here): submit
// queues work on one background thread, in order; execute runs it at once on a pool. Each returns
// false when the work was refused.
package com.moengage.core.internal.executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

class TaskHandler {
    private val queue: ExecutorService = Executors.newSingleThreadExecutor()
    private val pool: ExecutorService = Executors.newCachedThreadPool()

    fun submit(job: Job): Boolean = run(queue, job.runnable)

    fun submitRunnable(runnable: Runnable): Boolean = run(queue, runnable)

    fun execute(job: Job): Boolean = run(pool, job.runnable)

    fun executeRunnable(runnable: Runnable): Boolean = run(pool, runnable)

    private fun run(executor: ExecutorService, runnable: Runnable): Boolean = try {
        executor.execute(runnable)
        true
    } catch (e: RejectedExecutionException) {
        false
    }
}
