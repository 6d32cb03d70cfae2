/*
 * Decides whether background campaign syncing should run, schedules it through WorkManager and
 * performs it across every SDK instance. scheduleBackgroundSync checks the instance configs and
 * enqueues one unique one-time request with a network constraint and an initial delay.
 * onBackgroundSync runs the sync and then schedules again, so each run queues the next one.
 * syncCampaigns submits one job per instance and blocks the calling thread until all of them are
 * done. The lock makes concurrent scheduling calls run one at a time.
 */
package com.moengage.rtt.internal

import android.content.Context
import androidx.annotation.RestrictTo
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.moengage.core.LogLevel
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.logger.Logger
import com.moengage.rtt.internal.work.RTTSyncWorker
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal object BackgroundSyncManager {
    private const val tag: String = "RTT_4.3.0_BackgroundSyncManager"

    private val lock = Any()

    /**
     * Any exception is caught and logged, so callers never see a failure.
     */
    fun scheduleBackgroundSync(context: Context) {
        synchronized(lock) {
            try {
                val sdkInstances = SdkInstanceManager.getAllInstances()
                // Skips when no instance has RTT enabled or no instance is enabled, and also when
                // even one instance has background sync turned off.
                if (!sdkInstances.isFeatureEnabledForAnyInstance() || !sdkInstances.isBackgroundDataSyncEnabled()) {
                    Logger.print { "$tag scheduleBackgroundSync() : Not scheduling background sync." }
                    return
                }

                // The delay is the largest interval across instances. For example, intervals of
                // 900000 and 3600000 ms give a delay of 3600000 ms.
                scheduleFetchWork(context, sdkInstances.getBackgroundSyncInterval())
            } catch (throwable: Throwable) {
                Logger.print(LogLevel.ERROR, throwable) { "$tag scheduleBackgroundSync() : " }
            }
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    fun onBackgroundSync(context: Context) {
        syncCampaigns(context)
        // Rescheduling comes after syncCampaigns returns, and that happens only after every
        // instance's job has finished or been rejected.
        scheduleBackgroundSync(context)
    }

    private fun scheduleFetchWork(context: Context, minimumDelayDuration: Long) {
        Logger.print { "$tag scheduleFetchWork() :" }

        val fetchWorkRequest = OneTimeWorkRequest.Builder(RTTSyncWorker::class.java)
            .addTag("RTT_BACKGROUND_DATA_SYNC_WORKER")
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setInitialDelay(minimumDelayDuration, TimeUnit.MILLISECONDS)
            .build()

        val workManager = WorkManager.getInstance(context)
        // REPLACE swaps out any pending request with the same name. Repeated calls therefore
        // restart the delay rather than stacking requests.
        workManager.enqueueUniqueWork(
            "RTT_BACKGROUND_DATA_SYNC_WORKER",
            ExistingWorkPolicy.REPLACE,
            fetchWorkRequest
        )
        Logger.print { "$tag scheduleFetchWork() : complete" }
    }

    private fun syncCampaigns(context: Context) {
        Logger.print() { "$tag syncCampaigns() : " }
        // The whole sync is skipped while the app is in the foreground. Nothing is counted or
        // awaited in that case.
        if (GlobalState.isForeground) {
            Logger.print { "$tag syncCampaigns() : cannot trigger background sync, app is in foreground." }
            return
        }

        val sdkInstances = SdkInstanceManager.getAllInstances()

        // Holds one count per instance. With no instances the count is zero and await returns at
        // once.
        val latch = CountDownLatch(sdkInstances.size)
        sdkInstances.values.forEach {
            val executed = it.taskHandler.submit(
                Job(tag = "RTT_DATA_SYNC_JOB", isDataTracking = true) {
                    // Foreground state is checked again because it may change between submit and
                    // execution. The count goes down even when the sync throws.
                    try {
                        if (!GlobalState.isForeground) {
                            RttInstanceProvider.getControllerForInstance(it)
                                .onBackgroundSync(context)
                        }
                    } finally {
                        latch.countDown()
                    }
                }
            )
            // A rejected submit means the job never runs its finally block, so the count is
            // lowered here to keep await from blocking forever.
            if (!executed) {
                latch.countDown()
            }
        }
        // Block until the sync job of every instance has finished or was rejected.
        latch.await()
    }
}
