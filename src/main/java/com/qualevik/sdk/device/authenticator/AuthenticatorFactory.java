/*
 * Picks and builds the Authenticator for a device. The API value from DeviceInfo selects the
 * fingerprint or the biometric implementation. The Spass one replaces it when the first reports no
 * hardware and the Spass library is on the classpath.
 */
package com.qualevik.sdk.device.authenticator;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.qualevik.sdk.device.util.DeviceInfo;

public abstract class AuthenticatorFactory {

    /**
     * Uses the activity both as the Context and as the LifecycleOwner that the biometric prompt
     * attaches to.
     */
    public static Authenticator createAuthenticator(FragmentActivity activity) {
        return createAuthenticator(activity, activity);
    }

    public static Authenticator createAuthenticator(Context context, LifecycleOwner owner) {
        Authenticator authenticator = null;

        try {
            if (context == null) {
                return null;
            }

            // Only the values 1 and 2 build an authenticator; for any other value the block below
            // is skipped and null is returned.
            switch (DeviceInfo.getAPI()) {
                case 1:
                    authenticator = new FingerprintAuthenticator(context);
                    break;
                case 2:
                    authenticator = new BiometricAuthenticator(context, owner);
                    break;
            }

            if (authenticator != null) {
                if (!authenticator.isHardwareAvailable()) {
                    // This throws when the Spass library is absent; the catch below then logs it,
                    // and the first authenticator, which has no hardware, is still returned.
                    Class.forName("com.samsung.android.sdk.pass.SpassFingerprint");
                    authenticator = new SpassAuthenticator(context);
                }
                authenticator.isHardwareAvailable();
            }
        }
        catch (Exception e) {
            DeviceInfo.log(e.getMessage());
        }
        return authenticator;
    }
}
