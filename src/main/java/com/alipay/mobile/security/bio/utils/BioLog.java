/*
 * Thin static wrappers over android.util.Log; warnings go under the fixed BioLog tag.
 */
package com.alipay.mobile.security.bio.utils;

import android.util.Log;

/** The face SDK's log, to android.util.Log. */
public final class BioLog {
    private static final String TAG = "BioLog";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Logs the throwable only, with no message text.
     */
    public static void w(Throwable t) {
        Log.w(TAG, t);
    }
}
