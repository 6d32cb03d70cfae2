// Stand-in for the MoEngage core SDK's notifier (not served by any registry here): the app's
// foreground and background, and their observers.
package com.moengage.core.internal.notifier.appstate

import com.moengage.core.internal.notifier.BaseData

enum class AppState { ON_FOREGROUND, ON_BACKGROUND }

class AppStateData(val state: AppState) : BaseData() {
    override fun toString(): String = "AppStateData($state)"
}

interface AppStateObserver {
    fun onStateChange(data: AppStateData)
}
