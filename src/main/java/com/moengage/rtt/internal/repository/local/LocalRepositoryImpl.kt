/*
 * Keeps RTT data in the instance's preference under keys starting with rtt_. saveCampaigns writes
 * the campaign array as JSON text, with the global delay and sync time, in one edit. saveShown
 * raises a campaign's count and stores its show time both per campaign and under the shared
 * last-show key. Reads fall back to 0 or an empty list when nothing is stored.
 */
package com.moengage.rtt.internal.repository.local

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.DataAccessor
import com.moengage.rtt.internal.model.CampaignState
import com.moengage.rtt.internal.model.TriggerCampaign
import org.json.JSONArray

/** The synced campaigns, their show states and the sync and show times, in the instance's storage. */
internal class LocalRepositoryImpl(
    private val context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
) {
    private val preference = dataAccessor.preference

    fun saveCampaigns(campaigns: JSONArray, globalDelay: Long, syncTime: Long) {
        preference.edit().putString(KEY_CAMPAIGNS, campaigns.toString()).putLong(KEY_GLOBAL_DELAY, globalDelay)
            .putLong(KEY_LAST_SYNC, syncTime).apply()
    }

    fun getCampaigns(): List<TriggerCampaign> {
        // With nothing stored, "[]" parses to an empty list; an entry without id or event makes
        // fromJson throw.
        val campaigns = JSONArray(preference.getString(KEY_CAMPAIGNS, "[]"))
        return (0 until campaigns.length()).map { TriggerCampaign.fromJson(campaigns.getJSONObject(it)) }
    }

    fun getLastSyncTime(): Long = preference.getLong(KEY_LAST_SYNC, 0L)

    fun getGlobalDelay(): Long = preference.getLong(KEY_GLOBAL_DELAY, 0L)

    fun getLastShowTime(): Long = preference.getLong(KEY_LAST_SHOW, 0L)

    /**
     * For id c1 the keys are rtt_show_count_c1 and rtt_last_show_timec1; a campaign never shown
     * reads count 0 and time 0.
     */
    fun getCampaignState(campaignId: String) =
        CampaignState(preference.getInt(KEY_COUNT + campaignId, 0), preference.getLong(KEY_LAST_SHOW + campaignId, 0L))

    fun saveShown(campaignId: String, showTime: Long) {
        preference.edit().putInt(KEY_COUNT + campaignId, getCampaignState(campaignId).showCount + 1)
            .putLong(KEY_LAST_SHOW + campaignId, showTime).putLong(KEY_LAST_SHOW, showTime).apply()
    }

    fun clearData() {
        val editor = preference.edit()
        // Every key constant here starts with rtt_, so all of this data goes, while other keys in
        // the same preference, such as pushamp_last_sync_time, stay.
        preference.all.keys.filter { it.startsWith("rtt_") }.forEach { editor.remove(it) }
        editor.apply()
    }

    private companion object {
        const val KEY_CAMPAIGNS = "rtt_campaigns"
        const val KEY_GLOBAL_DELAY = "rtt_global_delay"
        const val KEY_LAST_SYNC = "rtt_last_sync_time"
        const val KEY_LAST_SHOW = "rtt_last_show_time"
        const val KEY_COUNT = "rtt_show_count_"
    }
}
