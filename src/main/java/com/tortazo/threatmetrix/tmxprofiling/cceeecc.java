package com.tortazo.threatmetrix.tmxprofiling;

import android.content.Context;
import android.content.pm.PackageManager;

public final class cceeecc {
    private cceeecc() {
    }

    /**
     * Permission checks through the context's PackageManager.
     */
    public static final class cceeecc$ccceeec {
        private final Context context;

        public cceeecc$ccceeec(Context context) {
            this.context = context;
        }

        // Whether the package holds the permission
        public boolean ggg006700670067g(String permission, String packageName) {
            return context.getPackageManager().checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
