/*
 * Keeps one RttController and one RttRepository per SDK instance id and builds each lazily on
 * first request through CachedInstanceProvider. The repository combines a remote side (an
 * ApiManager with the instance's interceptor handlers), a local side backed by the core data
 * accessor, and a fresh RttCache. removeInstance drops both entries, so the next request for that
 * id builds new objects.
 */
package com.moengage.rtt.internal

import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.getApplicationContext
import com.moengage.rtt.internal.repository.RttCache
import com.moengage.rtt.internal.repository.RttRepository
import com.moengage.rtt.internal.repository.local.LocalRepositoryImpl
import com.moengage.rtt.internal.repository.remote.ApiManager
import com.moengage.rtt.internal.repository.remote.RemoteRepositoryImpl

internal object RttInstanceProvider {
    private val controllerProvider = CachedInstanceProvider<RttController>()

    private val repositoryProvider = CachedInstanceProvider<RttRepository>()

    fun getControllerForInstance(sdkInstance: SdkInstance): RttController {
        // Keyed only by instance id, so a later call with the same id gets the cached controller.
        return controllerProvider.getOrPut(sdkInstance.instanceMeta.instanceId) {
            RttController(sdkInstance)
        }
    }

    fun getRepositoryForInstance(context: Context, sdkInstance: SdkInstance): RttRepository {
        // The application context is resolved on every call, but it is only used when no
        // repository is cached yet for this id.
        val applicationContext = getApplicationContext(context)
        return repositoryProvider.getOrPut(sdkInstance.instanceMeta.instanceId) {
            // The new RttCache lives as long as this cached repository. Removing the instance
            // discards the cached data along with it.
            RttRepository(
                remoteRepository = RemoteRepositoryImpl(
                    sdkInstance,
                    ApiManager(
                        sdkInstance,
                        CoreInternalHelper.getInterceptorRequestHandlers(
                            applicationContext,
                            sdkInstance
                        )
                    )
                ),
                localRepository = LocalRepositoryImpl(
                    applicationContext,
                    CoreInternalHelper.getDataAccessor(applicationContext, sdkInstance),
                    sdkInstance
                ),
                RttCache(),
                sdkInstance
            )
        }
    }

    /**
     * Both caches are cleared together so the controller and repository for an id are always
     * rebuilt as a pair.
     */
    fun removeInstance(instanceId: String) {
        controllerProvider.removeInstance(instanceId)
        repositoryProvider.removeInstance(instanceId)
    }
}
