// Stand-in for the MoEngage core SDK (not served by any registry here): the registry of
// initialised SDK instances, by app id.
package com.moengage.core.internal

import com.moengage.core.internal.model.SdkInstance
import java.util.concurrent.ConcurrentHashMap

object SdkInstanceManager {

    private val instances = ConcurrentHashMap<String, SdkInstance>()

    fun addInstance(sdkInstance: SdkInstance) {
        instances[sdkInstance.instanceMeta.instanceId] = sdkInstance
    }

    fun getSdkInstance(appId: String): SdkInstance? = instances[appId]

    fun getAllInstances(): Map<String, SdkInstance> = HashMap(instances)

    fun removeInstance(appId: String) {
        instances.remove(appId)
    }
}
