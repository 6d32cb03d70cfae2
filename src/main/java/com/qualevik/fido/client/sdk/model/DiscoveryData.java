package com.qualevik.fido.client.sdk.model;

/** The result of discovery: the authenticators available on this device. */
public class DiscoveryData {
    private final Authenticator[] availableAuthenticators;

    public DiscoveryData(Authenticator[] availableAuthenticators) {
        this.availableAuthenticators = availableAuthenticators;
    }

    public Authenticator[] getAvailableAuthenticators() {
        return availableAuthenticators;
    }
}
