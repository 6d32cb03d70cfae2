// Stand-in for the MoEngage core SDK (not served by any registry here): a feature module's entry,
// which the core finds by class name and starts for each instance.
package com.moengage.core.internal.modules

import android.content.Context
import com.moengage.core.internal.model.SdkInstance

interface ModuleHandler {
    fun initialiseModule(context: Context, sdkInstance: SdkInstance)
}
