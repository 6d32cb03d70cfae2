/*
 * Maps error codes to fixed English messages and builds Error objects from them; the Context
 * parameter is accepted but never read, so messages are not localised.
 */
package com.qualevik.fido.client.sdk.core;

import android.content.Context;

/** The SDK's error codes (the FIDO UAF client codes, then the SDK's own) and their messages. */
public final class ErrorFactory {
    public static final int USER_CANCELLED_CODE = 3;
    public static final int NO_SUITABLE_AUTHENTICATOR_CODE = 5;
    public static final int PROTOCOL_ERROR_CODE = 6;
    public static final int AUTHENTICATOR_ACCESS_DENIED_CODE = 12;
    public static final int UNEXPECTED_ERROR_CODE = 255;
    public static final int VERIFICATION_ATTEMPT_FAILED_CODE = 1001;
    public static final int INVALID_PARAMETER_CODE = 1002;
    public static final int NOT_INITIALISED_CODE = 1003;
    public static final int DEVICE_CHECK_WARNING_CODE = 1004;

    private ErrorFactory() {
    }

    public static String getErrorMessage(Context context, int code) {
        switch (code) {
            case USER_CANCELLED_CODE: return "The user cancelled the operation";
            case NO_SUITABLE_AUTHENTICATOR_CODE: return "No suitable authenticator";
            case PROTOCOL_ERROR_CODE: return "The UAF message is invalid";
            case AUTHENTICATOR_ACCESS_DENIED_CODE: return "Access to the authenticator was denied";
            case VERIFICATION_ATTEMPT_FAILED_CODE: return "Verification attempt failed";
            case INVALID_PARAMETER_CODE: return "Invalid parameter";
            case NOT_INITIALISED_CODE: return "The SDK is not initialised";
            // SdkCore appends its findings after a colon, e.g. "The device checks found: rooted
            // emulator".
            case DEVICE_CHECK_WARNING_CODE: return "The device checks found";
            // Any unlisted code, including 255 and server status codes, falls back to this
            // message.
            default: return "Unexpected error";
        }
    }

    public static Error createError(Context context, int code) {
        // Example: createError(context, 5) gives an Error with code 5, message "No suitable
        // authenticator" and no authenticator.
        return new Error(code, getErrorMessage(context, code));
    }
}
