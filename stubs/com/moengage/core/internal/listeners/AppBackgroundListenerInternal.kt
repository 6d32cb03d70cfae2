// Stand-in for the MoEngage core SDK (not served by any registry here): told when the app goes to
// the background.
package com.moengage.core.internal.listeners

import android.content.Context

interface AppBackgroundListenerInternal {
    fun onAppBackground(context: Context)
}
