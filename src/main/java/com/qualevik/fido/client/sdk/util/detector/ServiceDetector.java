/*
 * Reports whether the process name of any running service, from the first 300 returned by
 * ActivityManager.getRunningServices, contains a looked-up substring.
 */
package com.qualevik.fido.client.sdk.util.detector;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceDetector extends StringLookup
{
    public boolean hasSuspiciousService(final Context context) {
        final List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(300);
        boolean found = false;
        // A null list yields false.
        if (runningServices != null) {
            for (int i = 0; i < runningServices.size(); ++i) {
                if (runningServices.get(i).process.contains(StringLookup.lookup(""))) {
                    found = true;
                }
            }
        }
        return found;
    }
}
