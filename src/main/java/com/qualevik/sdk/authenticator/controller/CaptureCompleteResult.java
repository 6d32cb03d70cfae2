package com.qualevik.sdk.authenticator.controller;

/**
 * How a capture ended: "Success", "VerificationFailed" or "ServerValidationError" with its error, or
 * "ServerData" with the capture's data for the server to verify.
 */
public class CaptureCompleteResult {

    private final String type;
    private final AuthenticatorError error;
    private final String data;

    public CaptureCompleteResult(String type, AuthenticatorError error) {
        this(type, error, null);
    }

    public CaptureCompleteResult(String type, AuthenticatorError error, String data) {
        this.type = type;
        this.error = error;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public AuthenticatorError getError() {
        return error;
    }

    public String getData() {
        return data;
    }
}
