/*
 * Value object describing one authenticator: its aaid, display title and description, assertion
 * scheme, algorithm, second-factor flag and user verification. Every field is final and set once
 * in the constructor, then only read through getters. AuthenticatorReg builds on it by copying
 * these values and adding a registration flag.
 */
package com.qualevik.fido.client.sdk.model;

/** What the app is told about an authenticator in discovery and policy choices. */
public class Authenticator {
    private final String aaid;
    private final String title;
    private final String description;
    private final String assertionScheme;
    private final int authenticationAlgorithm;
    private final boolean secondFactorOnly;
    /**
     * Kept as a long and returned unchanged; this class never interprets its value.
     */
    private final long userVerification;

    /**
     * No argument is checked, so nulls and any numeric values are stored as given.
     */
    public Authenticator(String aaid, String title, String description, String assertionScheme,
                         int authenticationAlgorithm, boolean secondFactorOnly, long userVerification) {
        this.aaid = aaid;
        this.title = title;
        this.description = description;
        this.assertionScheme = assertionScheme;
        this.authenticationAlgorithm = authenticationAlgorithm;
        this.secondFactorOnly = secondFactorOnly;
        this.userVerification = userVerification;
    }

    public String getAaid() {
        return aaid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public int getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public boolean isSecondFactorOnly() {
        return secondFactorOnly;
    }

    public long getUserVerification() {
        return userVerification;
    }

    @Override
    public String toString() {
        return aaid;
    }
}
