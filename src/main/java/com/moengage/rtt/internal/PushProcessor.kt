package com.moengage.rtt.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.pushbase.internal.PushHelper
import com.moengage.rtt.internal.model.TriggerCampaign

/** Hands a campaign's notification to the push module, at once or after the campaign's delay. */
internal class PushProcessor(private val sdkInstance: SdkInstance) {
    private val tag = "RTT_4.3.0_PushProcessor"

    /** The server couldn't be asked: shows the campaign's offline payload, if it has one. */
    fun processOfflineNotification(context: Context, campaign: TriggerCampaign) {
        val payload = campaign.offlinePayload ?: return
        campaign.notificationPayload = payload
        showNotificationOrScheduleNotification(context, campaign)
    }

    fun showNotificationOrScheduleNotification(context: Context, campaign: TriggerCampaign) {
        if (campaign.delay > 0) {
            Handler(Looper.getMainLooper()).postDelayed({ show(context, campaign) }, campaign.delay)
        } else {
            show(context, campaign)
        }
    }

    private fun show(context: Context, campaign: TriggerCampaign) {
        val payload = campaign.notificationPayload ?: return
        sdkInstance.logger.log { "$tag show() : $campaign" }
        PushHelper().handlePushPayload(context, sdkInstance, payload.put("campaignId", campaign.campaignId))
        RttInstanceProvider.getRepositoryForInstance(context, sdkInstance).onCampaignShown(campaign)
    }
}
