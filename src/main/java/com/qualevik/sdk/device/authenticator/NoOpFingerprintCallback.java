/*
 * A fingerprint callback that ignores every event; probeFingerprintSensor passes it so that the
 * probe's outcome is discarded.
 */
package com.qualevik.sdk.device.authenticator;

import android.hardware.fingerprint.FingerprintManager;

class NoOpFingerprintCallback extends FingerprintManager.AuthenticationCallback {
    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
    }

    @Override
    public void onAuthenticationFailed() {
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
    }
}
