package com.moengage.rtt.internal

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.collection.Data
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.SdkInstance

/** One instance's RTT work: syncing campaigns, showing them on events, clearing them. */
internal class RttController(private val sdkInstance: SdkInstance) {
    private val tag = "RTT_4.3.0_RttController"

    /** Syncs the campaigns when a sync is due, else loads the kept ones, on the task handler. */
    fun onAppInteraction(context: Context, isUiRefreshEvent: Boolean) {
        sdkInstance.taskHandler.submit(Job("RTT_APP_INTERACTION", false) {
            try {
                val repository = RttInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                if (repository.isSyncDue()) repository.syncCampaigns() else repository.loadCache()
            } catch (t: Throwable) {
                sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag onAppInteraction() : " }
            }
        })
    }

    fun onEventTracked(context: Context, eventData: Data) {
        val repository = RttInstanceProvider.getRepositoryForInstance(context, sdkInstance)
        if (repository.cache.campaigns.isEmpty()) repository.loadCache()
        EventProcessor(sdkInstance).processEvent(context, eventData)
    }

    fun onBackgroundSync(context: Context) {
        try {
            RttInstanceProvider.getRepositoryForInstance(context, sdkInstance).syncCampaigns()
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag onBackgroundSync() : " }
        }
    }

    fun onLogout(context: Context) = clearData(context)

    fun clearData(context: Context) {
        RttInstanceProvider.getRepositoryForInstance(context, sdkInstance).clearData()
    }

    /** Clears the instance's campaigns and drops its controller and repository. */
    fun deInitialise(context: Context, shouldDeInitialiseGlobalInstance: Boolean) {
        clearData(context)
        RttInstanceProvider.removeInstance(sdkInstance.instanceMeta.instanceId)
    }
}
