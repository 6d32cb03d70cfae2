// Stand-in for the MoEngage core SDK (not served by any registry here): whether the app is in
// the foreground (set by LifecycleManager).
package com.moengage.core.internal.global

object GlobalState {
    @Volatile
    var isForeground: Boolean = false
}
