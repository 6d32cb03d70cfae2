package com.alipay.alipaysecuritysdk.modules.y;

import android.util.Log;

/** The SDK's logger, a. */
public class z {
    public static final z a = new z();

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
