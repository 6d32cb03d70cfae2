package com.qualevik.sdk.authenticator.exception;

/** A capture controller could not be created; carries the FIDO error code to report. */
public class ControllerInitializationException extends Exception {
    private final int code;

    public ControllerInitializationException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
