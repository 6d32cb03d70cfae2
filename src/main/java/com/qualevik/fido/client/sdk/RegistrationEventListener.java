/*
 * Four callbacks report a registration: completion, failure as an Error, the server's expiry
 * warnings, and the user-lock warning.
 */
package com.qualevik.fido.client.sdk;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback;

/** Told how a registration through HeadlessRegistrationHelper goes. */
public interface RegistrationEventListener {
    void onRegistrationComplete();

    void onRegistrationFailed(Error error);

    void onExpiryWarning(INotifyUafResultCallback.ExpiryWarning[] expiryWarnings);

    void onUserLockWarning();
}
