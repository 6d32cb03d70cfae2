package com.qualevik.sdk.authenticator.controller;

/** An error an authenticator reports: a FIDO error code and its message. */
public class AuthenticatorError {
    private final int code;
    private final String message;

    public AuthenticatorError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
