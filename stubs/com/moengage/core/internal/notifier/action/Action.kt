// Stand-in for the MoEngage core SDK's notifier (not served by any registry here): actions, with
// their data, and their observers.
package com.moengage.core.internal.notifier.action

import com.moengage.core.internal.collection.Data
import com.moengage.core.internal.notifier.BaseData

enum class Action { EVENT_TRACKED }

class ActionData(val action: Action, val data: Data) : BaseData() {
    override fun toString(): String = "ActionData($action, $data)"
}

interface ActionObserver {
    fun onAction(data: ActionData)
}
