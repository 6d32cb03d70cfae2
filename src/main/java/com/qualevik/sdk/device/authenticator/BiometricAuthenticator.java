/*
 * Runs authentication through the AndroidX BiometricPrompt and turns its events into AuthCallback
 * calls. authenticate builds the prompt on the Fragment or FragmentActivity held as owner and
 * reads the prompt text and allowed authenticators from the options Bundle, with string-resource
 * defaults. It marks the authenticator in progress, and the inner callback clears that flag on
 * error or success. The lockedOut field is reset at each authenticate and shared with the
 * callback, so that after a lockout error no further plain failures are reported.
 */
package com.qualevik.sdk.device.authenticator;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.qualevik.sdk.device.R;

import java.security.Signature;
import java.util.concurrent.Executor;

public class BiometricAuthenticator extends Authenticator {

    private BiometricPrompt prompt;
    /**
     * Set by the callback on a lockout error; it suppresses onFailure(false) for attempts reported
     * after it.
     */
    private boolean lockedOut;

    private final LifecycleOwner owner;
    private Context context;

    BiometricAuthenticator(Context context, LifecycleOwner owner) {

        this.owner = owner;
        this.context = context;

    }

    /**
     * Returns the Bundle value, or defaultValue when options is null or lacks the key.
     */
    private int getIntOption(Bundle options, String name, int defaultValue) {
        int result = defaultValue;
        if (options != null) {
            result = options.getInt(name, defaultValue);
        }
        return result;
    }

    /**
     * The default is read from resources first, so a key missing from the options falls back to
     * the resource string.
     */
    private String getStringOption(Bundle options, String name, int defaultId) {
        String result = context.getString(defaultId);
        if (options != null) {
            result = options.getString(name, result);
        }
        return result;
    }

    @Override
    public boolean hasEnrolledBiometrics() {
        // Any result other than none-enrolled counts as enrolled, so a device with no biometric
        // hardware also returns true here.
        int code = BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        return code != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
    }


    @Override
    public boolean isHardwareAvailable() {
        int code;
        try {
            // Loads the class by name so that a missing androidx.biometric dependency is caught
            // here and reported as no hardware.
            Class.forName("androidx.biometric.BiometricManager");
            code = BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);

        } catch (ClassNotFoundException e) {
            Log.i("DAON", "Missing dependency: androidx.biometric:biometric");
            return false;
        }
        return code != BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED && code != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
    }

    @Override
    public void authenticate(Signature signature, Bundle options, final AuthCallback callback) {

        if (callback == null) {
            throw new IllegalArgumentException();
        }

        this.lockedOut = false;

        // Callbacks from the prompt run on the main thread.
        Executor executor = ContextCompat.getMainExecutor(context);
        if (owner == null ) {
            throw new IllegalArgumentException("No Fragment or FragmentActivity provided");
        } else if (owner instanceof Fragment) {
            prompt = new BiometricPrompt((Fragment) owner, executor, new BiometricCallback(callback));
        } else if (owner instanceof FragmentActivity ) {
            prompt = new BiometricPrompt((FragmentActivity) owner, executor, new BiometricCallback(callback));
        }

        BiometricPrompt.CryptoObject cryptoObject = null;
        if (signature != null) {
            cryptoObject = new BiometricPrompt.CryptoObject(signature);
        }

        setInProgress(true);

        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        if (options != null) {
            // Confirmation is set only when options are given; a missing key reads as false.
            builder.setConfirmationRequired(options.getBoolean("confirmation"));
        }
        builder.setTitle(getStringOption(options, "title", R.string.biometric_title));
        // A prompt that allows the device credential shows its own button and takes no negative text.
        if ((getIntOption(options, "allowed", BiometricManager.Authenticators.BIOMETRIC_STRONG) & BiometricManager.Authenticators.DEVICE_CREDENTIAL) == 0) {
            builder.setNegativeButtonText(getStringOption(options, "negative", R.string.biometric_negative_button));
        }
        String description = getStringOption(options, "description", R.string.biometric_description);
        if (description != null && !description.isEmpty()) {
            builder.setDescription(description);
        }
        String subtitle = getStringOption(options, "subtitle", R.string.biometric_subtitle);
        if (subtitle != null && !subtitle.isEmpty()) {
            builder.setSubtitle(subtitle);
        }

        // Same option and default as the negative-button check above. For example,
        // BIOMETRIC_STRONG alone has no DEVICE_CREDENTIAL bit, so the negative button text was
        // set.
        int allowedAuthenticators = getIntOption(options, "allowed", BiometricManager.Authenticators.BIOMETRIC_STRONG);
        builder.setAllowedAuthenticators(allowedAuthenticators);

        BiometricPrompt.PromptInfo promptInfo = builder.build();

        // With a Signature the authentication is bound to that crypto object; otherwise the prompt
        // authenticates without one.
        if (cryptoObject != null) {
            prompt.authenticate(promptInfo, cryptoObject);
        } else {
            prompt.authenticate(promptInfo);
        }

    }

    @Override
    public void cancel() {
        // Does nothing before the first authenticate, since prompt is only created there.
        if (prompt != null) {
            prompt.cancelAuthentication();
        }
    }

    /**
     * Forwards one prompt's events to the caller's AuthCallback and updates the outer in-progress
     * and lockout state.
     */
    private class BiometricCallback extends BiometricPrompt.AuthenticationCallback {

        private final AuthCallback callback;

        BiometricCallback(final AuthCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            BiometricAuthenticator.this.setInProgress(false);
            // Negative button is reported as a user cancel
            if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                errorCode = BiometricPrompt.ERROR_USER_CANCELED;
            }
            callback.onError(errorCode, errString);
            // On a lockout the caller gets onError and then onFailure(true); the prompt is
            // cancelled after any error.
            boolean lockout = errorCode == BiometricPrompt.ERROR_LOCKOUT || errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT;
            if (lockout) {
                lockedOut = true;
                callback.onFailure(lockout);
            }
            BiometricAuthenticator.this.prompt.cancelAuthentication();
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            if (!lockedOut) {
                callback.onFailure(false);
            }
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult auth) {
            super.onAuthenticationSucceeded(auth);
            BiometricAuthenticator.this.setInProgress(false);
            callback.onSuccess();
        }
    }
}
