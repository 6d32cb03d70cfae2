/*
 * An immutable value holding an error code, a message and optionally the model Authenticator
 * involved; toString joins code and message.
 */
package com.qualevik.fido.client.sdk.core;

import com.qualevik.fido.client.sdk.model.Authenticator;

/** An SDK error: its code, message and, when one caused it, the authenticator. */
public class Error {
    private final int code;
    private final String message;
    private final Authenticator authenticator;

    public Error(int code, String message) {
        // Delegates with a null authenticator, so getAuthenticator returns null for errors not
        // tied to one.
        this(code, message, null);
    }

    public Error(int code, String message, Authenticator authenticator) {
        this.code = code;
        this.message = message;
        this.authenticator = authenticator;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Authenticator getAuthenticator() {
        return authenticator;
    }

    @Override
    public String toString() {
        // Example: code 3 with message "Cancelled" prints as "3: Cancelled".
        return code + ": " + message;
    }
}
