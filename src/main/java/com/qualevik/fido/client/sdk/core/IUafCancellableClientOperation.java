package com.qualevik.fido.client.sdk.core;

/** A running UAF operation whose capture can be cancelled; it then fails as USER_CANCELLED. */
public interface IUafCancellableClientOperation {
    void cancelAuthenticationUI();
}
