package com.qualevik.fido.client.sdk;

import com.qualevik.fido.client.sdk.model.Transaction;

/** What the services pass on to the app while an operation runs. */
public interface IXUAFListener {
    void onUserLockWarning();

    void onDisplayTransaction(Transaction transaction);
}
