/*
 * SdkCore calls onUafInitializeWarnings, when there are warnings, before onUafInitialiseComplete;
 * a failure replaces both.
 */
package com.qualevik.fido.client.sdk.core;

import java.util.List;

/** The outcome of IFidoSdk.initialise. */
public interface IUafInitialiseCallback {
    void onUafInitialiseComplete();

    void onUafInitialiseFailed(int errorCode, String errorMessage);

    void onUafInitializeWarnings(List<Error> warnings);
}
