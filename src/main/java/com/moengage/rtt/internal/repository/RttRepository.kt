package com.moengage.rtt.internal.repository

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.rtt.internal.Evaluator
import com.moengage.rtt.internal.evaluateCondition
import com.moengage.rtt.internal.model.CampaignPayload
import com.moengage.rtt.internal.model.TriggerCampaign
import com.moengage.rtt.internal.repository.local.LocalRepositoryImpl
import com.moengage.rtt.internal.repository.remote.RemoteRepositoryImpl
import org.json.JSONObject
import java.io.IOException

/** The campaigns of one instance: synced from the server, kept locally and held in [cache]. */
internal class RttRepository(
    private val remoteRepository: RemoteRepositoryImpl,
    private val localRepository: LocalRepositoryImpl,
    val cache: RttCache,
    private val sdkInstance: SdkInstance
) {
    private val tag = "RTT_4.3.0_RttRepository"

    val lastShowTime: Long
        get() = localRepository.getLastShowTime()

    val globalDelay: Long
        get() = localRepository.getGlobalDelay()

    fun isSyncDue(): Boolean =
        localRepository.getLastSyncTime() + sdkInstance.remoteConfig.rttConfig.syncInterval < currentMillis()

    /** Fetches the campaigns from the server and keeps them; a failure is thrown to the caller. */
    fun syncCampaigns() {
        val response = remoteRepository.syncCampaigns(localRepository.getLastSyncTime())
        localRepository.saveCampaigns(response.getJSONArray("campaigns"), response.optLong("globalDelay"), currentMillis())
        loadCache()
        sdkInstance.logger.log { "$tag syncCampaigns() : ${cache.campaigns}" }
    }

    fun loadCache() {
        cache.campaigns = localRepository.getCampaigns()
    }

    /** The first campaign for this event that is eligible now and whose condition the attributes meet. */
    fun getCampaignToShow(eventName: String, eventAttributes: JSONObject): TriggerCampaign? {
        val evaluator = Evaluator(sdkInstance.logger)
        val now = currentMillis()
        return cache.campaigns.firstOrNull {
            it.triggerEvent == eventName &&
                evaluator.isCampaignEligible(it, localRepository.getCampaignState(it.campaignId), now) &&
                evaluateCondition(sdkInstance, it.condition, eventAttributes)
        }
    }

    /** The server's payload for the campaign, or null when the server can't be reached. */
    fun getCampaignPayload(campaign: TriggerCampaign, datapoint: JSONObject): CampaignPayload? = try {
        remoteRepository.campaignPayload(campaign.campaignId, datapoint)
    } catch (e: IOException) {
        sdkInstance.logger.log { "$tag getCampaignPayload() : server unreachable, $e" }
        null
    }

    fun onCampaignShown(campaign: TriggerCampaign) = localRepository.saveShown(campaign.campaignId, currentMillis())

    fun clearData() {
        localRepository.clearData()
        cache.campaigns = emptyList()
    }
}
