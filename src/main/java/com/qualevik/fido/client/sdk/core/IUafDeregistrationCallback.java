/*
 * Deregistration ends in completion, or failure with an ErrorFactory code and message.
 */
package com.qualevik.fido.client.sdk.core;

/** The outcome of IFidoSdk.deregister. */
public interface IUafDeregistrationCallback {
    void onUafDeregistrationComplete();

    void onUafDeregistrationFailed(int errorCode, String errorMessage);
}
