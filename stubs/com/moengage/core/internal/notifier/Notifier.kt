// Stand-in for the MoEngage core SDK's notifier (not served by any registry here): an instance's
// observers, each told of the kinds of notification it observes.
package com.moengage.core.internal.notifier

import com.moengage.core.internal.notifier.action.ActionData
import com.moengage.core.internal.notifier.action.ActionObserver
import com.moengage.core.internal.notifier.appstate.AppStateData
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.core.internal.notifier.state.SdkTrackingStateData
import com.moengage.core.internal.notifier.state.SdkTrackingStateObserver
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.core.internal.notifier.state.UserStateObserver
import java.util.concurrent.CopyOnWriteArrayList

class Notifier {
    private val observers = CopyOnWriteArrayList<Any>()

    fun addObserver(observer: Any) {
        observers.add(observer)
    }

    fun notify(data: BaseData) {
        observers.forEach {
            when {
                data is AppStateData && it is AppStateObserver -> it.onStateChange(data)
                data is UserStateData && it is UserStateObserver -> it.onStateChange(data)
                data is ActionData && it is ActionObserver -> it.onAction(data)
                data is SdkTrackingStateData && it is SdkTrackingStateObserver -> it.onStateChange(data)
            }
        }
    }
}
