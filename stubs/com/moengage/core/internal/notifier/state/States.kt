// Stand-in for the MoEngage core SDK's notifier (not served by any registry here): user and SDK
// tracking states, their data, and their observers.
package com.moengage.core.internal.notifier.state

import com.moengage.core.internal.collection.Data
import com.moengage.core.internal.notifier.BaseData

enum class UserState { LOGOUT_STARTED, USER_DELETED }

class UserStateData(val state: UserState) : BaseData() {
    override fun toString(): String = "UserStateData($state)"
}

interface UserStateObserver {
    fun onStateChange(data: UserStateData)
}

enum class SdkTrackingState { SDK_DE_INITIALISED }

class SdkTrackingStateData(val state: SdkTrackingState, val data: Data) : BaseData()

interface SdkTrackingStateObserver {
    fun onStateChange(data: SdkTrackingStateData)
}
