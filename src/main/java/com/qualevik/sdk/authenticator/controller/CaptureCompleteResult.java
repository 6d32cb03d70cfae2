package com.qualevik.sdk.authenticator.controller;

/** How a capture ended: "Success", "VerificationFailed" or "ServerValidationError", with its error. */
public class CaptureCompleteResult {

    private final String type;
    private final AuthenticatorError error;

    public CaptureCompleteResult(String type, AuthenticatorError error) {
        this.type = type;
        this.error = error;
    }

    public String getType() {
        return type;
    }

    public AuthenticatorError getError() {
        return error;
    }
}
