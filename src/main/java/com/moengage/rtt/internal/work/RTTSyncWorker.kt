/*
 * WorkManager runs this job, which hands the application context to BackgroundSyncManager's
 * background sync and reports success once that call returns.
 */
package com.moengage.rtt.internal.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.moengage.rtt.internal.BackgroundSyncManager

/** The scheduled background sync (RTT_BACKGROUND_DATA_SYNC_WORKER). */
class RTTSyncWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        BackgroundSyncManager.onBackgroundSync(applicationContext)
        return Result.success()
    }
}
