package com.qualevik.fido.client.sdk.core;

import com.qualevik.fido.client.sdk.model.Authenticator;

/** Callbacks of IFidoSdk.authenticate. */
public abstract class AuthenticationCallback {
    public abstract void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback callback);

    public abstract void onUafAuthenticationComplete(String uafResponse);

    public abstract void onUafAuthenticationFailed(Error error);

    public abstract void onServerData(String serverData, IServerDataAuthenticateCallback callback);
}
