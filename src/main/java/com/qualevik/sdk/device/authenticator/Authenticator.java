package com.qualevik.sdk.device.authenticator;

import android.os.Bundle;

import java.security.Signature;

/** The device's own user verification (fingerprint or biometric prompt) behind one API. */
public abstract class Authenticator {

    private volatile boolean inProgress;

    protected void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    /** True while a verification runs. */
    public boolean isInProgress() {
        return inProgress;
    }

    /** Verifies the user, unlocking the signature when given; the outcome reaches the callback. */
    public abstract void authenticate(Signature signature, Bundle options, AuthCallback callback);

    public abstract boolean hasEnrolledBiometrics();

    public abstract boolean isHardwareAvailable();

    public abstract void cancel();
}
