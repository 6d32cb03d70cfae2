// Stand-in for the MoEngage core SDK (not served by any registry here): what modules get from the
// core for an instance: the handlers every request passes through, and its stored data.
package com.moengage.core.internal

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.InterceptorRequestHandler
import com.moengage.core.internal.storage.DataAccessor

object CoreInternalHelper {

    /** One handler: each request names the instance's app id in the header MOE-APPKEY. */
    fun getInterceptorRequestHandlers(context: Context, sdkInstance: SdkInstance): List<InterceptorRequestHandler> =
        listOf(InterceptorRequestHandler { it.setRequestProperty("MOE-APPKEY", sdkInstance.instanceMeta.instanceId) })

    fun getDataAccessor(context: Context, sdkInstance: SdkInstance): DataAccessor =
        DataAccessor(context.getSharedPreferences("moengage_" + sdkInstance.instanceMeta.instanceId, Context.MODE_PRIVATE))
}
