package com.qualevik.sdk.device.util;

import android.os.Build;
import android.util.Log;

/** Which device verification API this Android version offers. */
public class DeviceInfo {

    /** 2 (androidx BiometricPrompt) from Android 9 (API 28) on, 1 (FingerprintManager) on Android 6-8, else 0. */
    public static int getAPI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return 2;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 1 : 0;
    }

    public static void log(String message) {
        Log.d("DeviceAuthenticator", String.valueOf(message));
    }
}
