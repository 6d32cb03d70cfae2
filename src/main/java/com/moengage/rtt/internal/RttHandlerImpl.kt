package com.moengage.rtt.internal

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.modules.ModuleHandler
import com.moengage.rtt.internal.observers.RttStateObserver

/** The RTT module's entry, started by the core for each instance. */
class RttHandlerImpl : ModuleHandler {

    override fun initialiseModule(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.notifier.addObserver(RttStateObserver(context, sdkInstance))
        RttModuleManager.setupOnAppForeground()
    }
}
