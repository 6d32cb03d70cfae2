/*
 * Asks the platform's app-ops service whether this package holds the usage-stats access grant,
 * without throwing if the check is refused.
 */
package net.talriria.face.iad.capture.internal

import android.app.AppOpsManager
import android.content.Context
import android.os.Process

/**
 * True when this app may read other apps' usage statistics.
 */
internal class DeviceInfoProvider(private val context: Context) {
    fun canReadAppUsageStats(): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Only MODE_ALLOWED counts as true. MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give
        // false. unsafeCheckOpNoThrow needs API 29 or later.
        return appOps.unsafeCheckOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName
        ) == AppOpsManager.MODE_ALLOWED
    }
}
