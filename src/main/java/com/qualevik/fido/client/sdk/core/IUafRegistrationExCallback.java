/*
 * SdkCore's register forwards the policy-group choice, paged capture, failed attempts, server
 * data, and the final UAF response or error to these callbacks.
 */
package com.qualevik.fido.client.sdk.core;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;

/** Callbacks of IFidoSdk.register. */
public interface IUafRegistrationExCallback {
    void onUafRegistrationComplete(String uafResponse);

    void onUafRegistrationFailed(Error error);

    void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback callback);

    void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle parameters);

    void onPagedUIAuthenticatorsReady(PagedUIAuthenticators pagedUIAuthenticators);

    void onServerData(String serverData, IServerDataAuthenticateCallback callback);

    void onUserLockWarning();
}
