/*
 * Passes a registration request straight to the SDK core, and lets the pending operation be
 * cancelled while it waits for the user's capture.
 */
package com.qualevik.fido.client.sdk.reg;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.core.impl.SdkCore;

/** Runs the UAF registration of a server request for HeadlessRegistrationHelper; cancelling ends its capture. */
public class UafRegistrationHandler implements IUafCancellableClientOperation {
    public void processRegistration(Context context, String uafRequest, Bundle parameters, IUafRegistrationExCallback callback) throws Exception {
        SdkCore.getInstance().register(context, uafRequest, parameters, callback);
    }

    /**
     * Cancelling goes through the core's capture cancel, and this method reports nothing to the
     * registration callback itself.
     */
    @Override
    public void cancelAuthenticationUI() {
        SdkCore.getInstance().cancelCapture();
    }
}
