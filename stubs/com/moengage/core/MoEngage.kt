// Stand-in for the MoEngage core SDK's public calls (not served by any registry here): initialises
// an instance for an app id (registering it, tracking the app's lifecycle, and starting each
// feature module found on the class path), tracks events, logs out or deletes the user and
// de-initialises, telling the instance's observers of each.
package com.moengage.core

import android.app.Application
import android.content.Context
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.collection.Data
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.model.InitConfig
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.modules.ModuleHandler
import com.moengage.core.internal.notifier.BaseData
import com.moengage.core.internal.notifier.action.Action
import com.moengage.core.internal.notifier.action.ActionData
import com.moengage.core.internal.notifier.state.SdkTrackingState
import com.moengage.core.internal.notifier.state.SdkTrackingStateData
import com.moengage.core.internal.notifier.state.UserState
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.core.internal.utils.CoreUtility
import com.moengage.core.internal.utils.currentMillis
import org.json.JSONObject

object MoEngage {
    private val modules = listOf("com.moengage.rtt.internal.RttHandlerImpl", "com.moengage.pushamp.internal.PushAmpHandlerImpl")

    @JvmStatic
    fun initialise(application: Application, appId: String, baseUrl: String): SdkInstance {
        val sdkInstance = SdkInstance(InstanceMeta(appId), InitConfig(baseUrl))
        SdkInstanceManager.addInstance(sdkInstance)
        LifecycleManager.register(application)
        modules.filter { CoreUtility().verifyClassOnPath(it) }.forEach {
            (Class.forName(it).getDeclaredConstructor().newInstance() as ModuleHandler).initialiseModule(application, sdkInstance)
        }
        return sdkInstance
    }

    /** The event's datapoint is {"eventName","attributes","time"}. */
    @JvmStatic
    fun trackEvent(context: Context, appId: String, eventName: String, attributes: JSONObject) {
        val datapoint = JSONObject().put("eventName", eventName).put("attributes", attributes).put("time", currentMillis())
        // Unlike the real SDK, which sends tracked events on to MoEngage's servers, this stub
        // stores and sends nothing; the event only reaches the observers of an app id that is
        // registered.
        notify(appId, ActionData(Action.EVENT_TRACKED, Data(JSONObject().put("eventName", eventName)
            .put("eventAttributeTransformed", attributes).put("datapoint", datapoint))))
    }

    /**
     * Logout and deletion here only notify observers; no user data is cleared and no request
     * reaches MoEngage's servers.
     */
    @JvmStatic
    fun logoutUser(context: Context, appId: String) = notify(appId, UserStateData(UserState.LOGOUT_STARTED))

    @JvmStatic
    fun deleteUser(context: Context, appId: String) = notify(appId, UserStateData(UserState.USER_DELETED))

    @JvmStatic
    fun deInitialise(context: Context, appId: String, shouldDeInitialiseGlobalInstance: Boolean) {
        notify(appId, SdkTrackingStateData(SdkTrackingState.SDK_DE_INITIALISED,
            Data(JSONObject().put("shouldDeInitialiseGlobalInstance", shouldDeInitialiseGlobalInstance))))
        SdkInstanceManager.removeInstance(appId)
    }

    private fun notify(appId: String, data: BaseData) {
        SdkInstanceManager.getSdkInstance(appId)?.notifier?.notify(data)
    }
}
