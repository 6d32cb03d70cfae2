// Stand-in for the Samsung Pass SDK (com.samsung.android.sdk.pass), which no registry serves: a
// plain device. It has no Samsung fingerprint hardware unless the example gives it one.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class Spass {

    /** Feature 0: the fingerprint sensor. */
    public static final int DEVICE_FINGERPRINT = 0;

    /** The device's Samsung fingerprint hardware, as the example sets it up; off by default. */
    public static volatile boolean fingerprintHardware;

    private boolean initialized;

    public void initialize(Context context) {
        initialized = true;
    }

    public boolean isFeatureEnabled(int feature) {
        if (!initialized) {
            throw new IllegalStateException("Spass is not initialized");
        }
        return feature == DEVICE_FINGERPRINT && fingerprintHardware;
    }
}
