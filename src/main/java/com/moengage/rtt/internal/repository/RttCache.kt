package com.moengage.rtt.internal.repository

import com.moengage.rtt.internal.model.TriggerCampaign

/** The synced campaigns held in memory, and the events that trigger them. */
internal class RttCache {
    @Volatile
    var campaigns: List<TriggerCampaign> = emptyList()
        set(value) {
            field = value
            triggerEvents = value.map { it.triggerEvent }.toSet()
        }

    @Volatile
    var triggerEvents: Set<String> = emptySet()
        private set
}
