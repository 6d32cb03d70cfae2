/*
 * Treats a thread pool as idle when no thread is running a task; queued tasks are not counted.
 */
package net.talriria.face.iad.capture.internal

import java.util.concurrent.ThreadPoolExecutor

object IdleExecutorCheck : (ThreadPoolExecutor) -> Boolean {
    override fun invoke(executor: ThreadPoolExecutor): Boolean = executor.activeCount == 0
}
