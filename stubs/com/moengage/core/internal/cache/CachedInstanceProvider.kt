// Stand-in for the MoEngage core SDK (not served by any registry here): one object per instance
// id, made on first request.
package com.moengage.core.internal.cache

import java.util.concurrent.ConcurrentHashMap

class CachedInstanceProvider<T : Any> {
    private val instances = ConcurrentHashMap<String, T>()

    fun getOrPut(instanceId: String, create: () -> T): T = instances.getOrPut(instanceId, create)

    fun removeInstance(instanceId: String) {
        instances.remove(instanceId)
    }
}
