/*
 * Registers itself once as an app background listener and then schedules a background sync on
 * every background event. setupOnAppForeground may be called many times, but registration happens
 * only once.
 */
package com.moengage.rtt.internal

import android.content.Context
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.listeners.AppBackgroundListenerInternal
import com.moengage.core.internal.logger.Logger

internal object RttModuleManager : AppBackgroundListenerInternal {

    private const val tag: String = "RTT_4.3.0_RttModuleManager"

    private val lock = Any()

    private var hasInitialised = false

    fun setupOnAppForeground() {
        // This fast path skips the lock. The check is repeated inside the lock so concurrent
        // callers still register only once.
        if (hasInitialised) {
            return
        }

        synchronized(lock) {
            if (hasInitialised) {
                return
            }
            Logger.print { "$tag setupOnAppForeground() : Starting setup for Rtt module" }
            LifecycleManager.addBackgroundListener(this)
            // The flag is set only after registration succeeds, so a throw there leaves setup to
            // be tried again.
            hasInitialised = true
        }
    }

    override fun onAppBackground(context: Context) {
        Logger.print { "$tag onAppBackground() : " }
        BackgroundSyncManager.scheduleBackgroundSync(context)
    }
}
