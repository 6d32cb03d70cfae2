/*
 * Singleton logger that passes error messages straight to android.util.Log.e.
 */
package com.alipay.alipaysecuritysdk.modules.y;

import android.util.Log;

/** The SDK's logger. */
public class SdkLogger {
    public static final SdkLogger INSTANCE = new SdkLogger();

    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
