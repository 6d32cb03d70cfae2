/*
 * Extends Authenticator with a registered flag, copying every field of an existing Authenticator
 * through its getters.
 */
package com.qualevik.fido.client.sdk.model;

/** An authenticator together with whether it holds a registration. */
public class AuthenticatorReg extends Authenticator {
    private final boolean registered;

    public AuthenticatorReg(Authenticator authenticator, boolean registered) {
        // Copies field by field, so the source object itself is not kept; a null authenticator
        // throws NullPointerException here.
        super(authenticator.getAaid(), authenticator.getTitle(), authenticator.getDescription(),
                authenticator.getAssertionScheme(), authenticator.getAuthenticationAlgorithm(),
                authenticator.isSecondFactorOnly(), authenticator.getUserVerification());
        this.registered = registered;
    }

    public boolean isRegistered() {
        return registered;
    }
}
