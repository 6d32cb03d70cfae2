package com.qualevik.fido.client.sdk;

import com.qualevik.sdk.authenticator.Authenticator;

/** The authenticators an operation is ready to use, by AAID. */
public interface AuthenticatorChoiceGroup {
    boolean containsAaid(String aaid);

    Authenticator getAuthenticatorWithAaid(String aaid);
}
