package com.moengage.rtt.internal

import com.moengage.core.internal.logger.Logger
import com.moengage.rtt.internal.model.CampaignState
import com.moengage.rtt.internal.model.TriggerCampaign

internal class Evaluator(private val logger: Logger) {
    private val tag = "RTT_4.3.0_Evaluator"

    /** True once [globalDelay] ms have passed since the last trigger notification. */
    fun shouldShowTrigger(lastShowTime: Long, globalDelay: Long, currentTime: Long): Boolean {
        val eligible = lastShowTime + globalDelay < currentTime
        logger.log { "$tag shouldShowTrigger() : $eligible" }
        return eligible
    }

    fun isRttEvent(triggerEvents: Set<String>, eventName: String): Boolean = triggerEvents.contains(eventName)

    /** Not expired, under its show limit, and past its own delay since it was last shown. */
    fun isCampaignEligible(campaign: TriggerCampaign, state: CampaignState, currentTime: Long): Boolean =
        (campaign.expiry == 0L || currentTime < campaign.expiry) &&
            (campaign.maxCount == 0 || state.showCount < campaign.maxCount) &&
            state.lastShowTime + campaign.minDelay < currentTime
}
