/*
 * Keeps one PushAmpController per instance id. The first request for an id makes it, later
 * requests reuse it, and removeInstance drops it so the next request makes a new one.
 */
package com.moengage.pushamp.internal

import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.model.SdkInstance

/** One push-amp controller per instance id, made on first request. */
internal object PushAmpInstanceProvider {
    private val controllerProvider = CachedInstanceProvider<PushAmpController>()

    fun getControllerForInstance(sdkInstance: SdkInstance): PushAmpController =
        controllerProvider.getOrPut(sdkInstance.instanceMeta.instanceId) { PushAmpController(sdkInstance) }

    fun removeInstance(instanceId: String) = controllerProvider.removeInstance(instanceId)
}
