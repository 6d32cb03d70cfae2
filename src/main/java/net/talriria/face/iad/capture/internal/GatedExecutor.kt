/*
 * Runs tasks one at a time on a single thread backed by an unbounded queue. A task is accepted
 * only when the isExecutable predicate, given this executor, returns true. Otherwise the command
 * is dropped without an exception.
 */
package net.talriria.face.iad.capture.internal

import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal class GatedExecutor(private val isExecutable: (executor: GatedExecutor) -> Boolean) :
    ThreadPoolExecutor(
        /* corePoolSize = */ 1,
        /* maximumPoolSize = */ 1,
        /* keepAliveTime = */ 0,
        /* unit = */ TimeUnit.MILLISECONDS,
        /* workQueue = */ LinkedBlockingDeque()
    ) {
    override fun execute(command: Runnable) {
        if (isExecutable(this)) {
            super.execute(command)
        }
    }
}
