package com.qualevik.sdk.authenticator.controller;

import com.qualevik.sdk.authenticator.AuthenticatorError;

/** How a capture ended: "Success", "VerificationFailed" or "ServerValidationError", with its error. */
public class CaptureCompleteResult {

    /** Told when a capture ends. */
    public interface Listener {
        void onCaptureComplete(CaptureCompleteResult result);
    }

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
