package com.qualevik.fido.client.sdk.core;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;

/** Callbacks of IFidoSdk.authenticate. */
public abstract class AuthenticationCallback {
    public abstract void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback callback);

    public abstract void onUafAuthenticationComplete(String uafResponse);

    public abstract void onUafAuthenticationFailed(Error error);

    public abstract void onServerData(String serverData, IServerDataAuthenticateCallback callback);

    /** The page of the chosen authenticators whose controller is to capture next (paged choice UI). */
    public void onPagedUIAuthenticatorsReady(PagedUIAuthenticators pagedUIAuthenticators) {
    }

    /** A capture that failed verification; the operation waits for another. */
    public void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle parameters) {
    }
}
