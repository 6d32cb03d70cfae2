/*
 * Three callbacks: completion, a failure with its code and message, and non-fatal warnings as
 * Error objects.
 */
package com.qualevik.fido.client.sdk;

import com.qualevik.fido.client.sdk.core.Error;

import java.util.List;

/** Told how InitService's initialisation ended. */
public interface IXUAFInitialiseListener {
    void onInitialiseComplete();

    void onInitialiseFailed(int errorCode, String message);

    void onInitialiseWarnings(List<Error> warnings);
}
