/*
 * Builds a DeviceInfo from the app's package name and the device's Settings.Secure ANDROID_ID.
 */
package com.qualevik.fido.client.sdk.exts;

import android.content.Context;
import android.provider.Settings;

import com.qualevik.fido.client.sdk.model.DeviceInfo;

/** The app's and device's identity. */
public class DeviceInfoCollector {
    public DeviceInfo collect(Context context) {
        // The ANDROID_ID is read again on every call; nothing is cached between calls.
        return new DeviceInfo(context.getPackageName(), Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
