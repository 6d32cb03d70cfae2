package com.qualevik.fido.client.sdk;

import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.Transaction;

/**
 * Told how a headless authentication goes: when the authenticators are ready for the app's
 * controllers, and how a failed attempt was reported to the server.
 */
public abstract class HeadlessAuthenticationEventListener extends BaseAuthenticatorEventListener {
    public abstract void onReadyToAuthenticate(AuthenticatorChoiceGroup authenticators);

    public void onAuthDisplayTransaction(Transaction transaction) {
    }

    public void onUserLockWarning() {
    }

    public void onSubmitFailedAttemptComplete(Authenticator authenticator, String userId) {
    }

    public void onSubmitFailedAttemptFailed(int errorCode, String errorMessage) {
    }
}
