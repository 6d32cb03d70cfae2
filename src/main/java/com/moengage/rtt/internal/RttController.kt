package com.moengage.rtt.internal

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.collection.Data
import com.moengage.core.internal.model.SdkInstance

/** One instance's RTT work: syncing campaigns, showing them on events, clearing them. */
internal class RttController(private val sdkInstance: SdkInstance) {
    private val tag = "RTT_4.3.0_RttController"

    /** Syncs the campaigns when a sync is due, else loads the kept ones. */
    fun onAppInteraction(context: Context, isUiRefreshEvent: Boolean) {
        try {
            val repository = RttInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            if (repository.isSyncDue()) repository.syncCampaigns() else repository.loadCache()
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag onAppInteraction() : " }
        }
    }

    fun onEventTracked(context: Context, eventData: Data) {
        val repository = RttInstanceProvider.getRepositoryForInstance(context, sdkInstance)
        if (repository.cache.campaigns.isEmpty()) repository.loadCache()
        EventProcessor(sdkInstance).processEvent(context, eventData)
    }

    /** Syncs the campaigns; a failure is thrown to the caller. */
    fun onBackgroundSync(context: Context) {
        RttInstanceProvider.getRepositoryForInstance(context, sdkInstance).syncCampaigns()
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
