/*
 * Forwards initialisation to the shared SdkCore singleton, passing the context, parameter Bundle,
 * capture fragment factory and callback on unchanged.
 */
package com.qualevik.fido.client.sdk.init;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.core.impl.SdkCore;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;

/** Initialises the SDK for InitService. */
public class InitializationProcessor {
    /**
     * Being void, it gives its result only through whatever SdkCore does with callback.
     */
    public void initialise(Context context, Bundle parameters, CaptureFragmentFactory captureFragmentFactory, IUafInitialiseCallback callback) {
        SdkCore.getInstance().initialise(context, parameters, captureFragmentFactory, callback);
    }
}
