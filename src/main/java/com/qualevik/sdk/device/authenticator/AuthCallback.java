package com.qualevik.sdk.device.authenticator;

/** The outcome of a device verification. */
public interface AuthCallback {
    void onSuccess();

    /** A rejected attempt; lockedOut when too many have locked the sensor. */
    void onFailure(boolean lockedOut);

    void onError(int code, CharSequence message);
}
