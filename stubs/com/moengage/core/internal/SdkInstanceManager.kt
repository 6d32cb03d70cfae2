// Stand-in for the MoEngage core SDK (not served by any registry here): the registry of
// initialised SDK instances, by app id.
package com.moengage.core.internal

import com.moengage.core.internal.model.SdkInstance

object SdkInstanceManager {

    private val instances = mutableMapOf<String, SdkInstance>()

    fun addInstance(sdkInstance: SdkInstance) {
        instances[sdkInstance.instanceMeta.instanceId] = sdkInstance
    }

    fun getSdkInstance(appId: String): SdkInstance? = instances[appId]
}
