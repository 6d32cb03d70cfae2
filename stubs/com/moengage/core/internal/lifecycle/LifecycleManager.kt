// Stand-in for the MoEngage core SDK's lifecycle tracking (not served by any registry here):
// counts the app's started activities; the first start is the app going to the foreground, the
// last stop going to the background. Each change sets GlobalState, tells every instance's
// observers, and on background the registered listeners.
package com.moengage.core.internal.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.listeners.AppBackgroundListenerInternal
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateData
import java.util.concurrent.CopyOnWriteArraySet

object LifecycleManager : Application.ActivityLifecycleCallbacks {
    private val backgroundListeners = CopyOnWriteArraySet<AppBackgroundListenerInternal>()
    private var started = 0

    fun addBackgroundListener(listener: AppBackgroundListenerInternal) {
        backgroundListeners.add(listener)
    }

    /** Called at the app's start, when none of its activities has started yet. */
    fun register(application: Application) {
        started = 0
        GlobalState.isForeground = false
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) onStateChange(activity.applicationContext, AppState.ON_FOREGROUND)
    }

    override fun onActivityStopped(activity: Activity) {
        if (started > 0 && --started == 0) onStateChange(activity.applicationContext, AppState.ON_BACKGROUND)
    }

    private fun onStateChange(context: Context, state: AppState) {
        GlobalState.isForeground = state == AppState.ON_FOREGROUND
        SdkInstanceManager.getAllInstances().values.forEach { it.notifier.notify(AppStateData(state)) }
        if (state == AppState.ON_BACKGROUND) backgroundListeners.forEach { it.onAppBackground(context) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
