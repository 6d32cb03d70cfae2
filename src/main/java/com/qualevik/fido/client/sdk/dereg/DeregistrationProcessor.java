/*
 * Passes each deregistration request unchanged to the shared SdkCore singleton, which does the
 * work.
 */
package com.qualevik.fido.client.sdk.dereg;

import android.content.Context;

import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.core.impl.SdkCore;

/** Deregisters what a deregistration request names, for DeregisterService. */
public class DeregistrationProcessor {
    /**
     * Being void, it returns nothing; any outcome must reach the caller through callback.
     */
    public void processDeregistration(Context context, String uafRequest, IUafDeregistrationCallback callback) {
        SdkCore.getInstance().deregister(context, uafRequest, callback);
    }
}
