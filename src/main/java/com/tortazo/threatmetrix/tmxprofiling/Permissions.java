/*
 * Answers whether a named package holds a permission through PackageManager.checkPermission, as
 * the default-network VPN detector does before registering its callback.
 */
package com.tortazo.threatmetrix.tmxprofiling;

import android.content.Context;
import android.content.pm.PackageManager;

public final class Permissions {
    private Permissions() {
    }

    /**
     * Permission checks through the context's PackageManager.
     */
    public static final class Checker {
        private final Context context;

        public Checker(Context context) {
            this.context = context;
        }

        // Whether the package holds the permission
        public boolean isGranted(String permission, String packageName) {
            // Any result other than PERMISSION_GRANTED reads as false.
            return context.getPackageManager().checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
