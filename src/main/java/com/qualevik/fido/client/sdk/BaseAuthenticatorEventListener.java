package com.qualevik.fido.client.sdk;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback;

/** Told how an authentication ends, and of what the server's notification carries. */
public abstract class BaseAuthenticatorEventListener {
    public abstract void onAuthenticationComplete();

    public abstract void onAuthenticationFailed(Error error);

    public void onAuthConfirmationOTP(String otp) {
    }

    public void onAuthExpiryWarning(INotifyUafResultCallback.ExpiryWarning[] expiryWarnings) {
    }
}
