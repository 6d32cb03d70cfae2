package com.qualevik.fido.client.sdk.core;

import com.qualevik.fido.client.sdk.model.Authenticator;

/** The app's answer to chooseAuthenticator: the chosen policy group, or why none was chosen. */
public interface IChooseAuthenticatorCallback {
    void onChooseAuthenticatorComplete(Authenticator[] authenticators);

    void onChooseAuthenticatorFailed(String message);
}
