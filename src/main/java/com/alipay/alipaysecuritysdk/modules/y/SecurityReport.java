/*
 * Each of the three static methods formats its arguments into one info-level log line under a
 * single tag; the details map is printed through its own toString.
 */
package com.alipay.alipaysecuritysdk.modules.y;

import android.util.Log;

import java.util.Map;

/** Reports of the security modules (timings, error codes, sampled outcomes), written to the log. */
public class SecurityReport {
    private static final String TAG = "SEC_SDK-report";

    public static void report(String type, String sub, String key, Map<String, String> details) {
        Log.i(TAG, type + "/" + sub + " " + key + " " + details);
    }

    public static void reportCall(String module, String method, String result, Map<String, String> details) {
        Log.i(TAG, module + "." + method + " " + result + " " + details);
    }

    /**
     * When error is false, only a single space separates type and code.
     */
    public static void reportEvent(String type, boolean error, Map<String, String> details, String code, String api, String item) {
        Log.i(TAG, type + (error ? " error " : " ") + code + " " + api + " " + item + " " + details);
    }
}
