// Stand-in for the MoEngage core SDK's utilities (not served by any registry here).
package com.moengage.core.internal.utils

import android.content.Context
import com.moengage.core.internal.model.SdkInstance

class CoreUtility {

    fun verifyClassOnPath(className: String): Boolean = try {
        Class.forName(className)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}

fun currentMillis(): Long = System.currentTimeMillis()

fun getApplicationContext(context: Context): Context = context.applicationContext

fun Map<String, SdkInstance>.isAnyInstanceEnabled(): Boolean = values.any { it.remoteConfig.isAppEnabled }
