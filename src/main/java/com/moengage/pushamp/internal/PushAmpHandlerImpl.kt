package com.moengage.pushamp.internal

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.modules.ModuleHandler
import com.moengage.pushamp.internal.observers.PushAmpStateObserver

/** The push-amp module's entry, started by the core for each instance. */
class PushAmpHandlerImpl : ModuleHandler {

    override fun initialiseModule(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.notifier.addObserver(PushAmpStateObserver(context, sdkInstance))
    }
}
