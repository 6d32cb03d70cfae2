/*
 * Returns the process-wide SdkCore singleton typed as IFidoSdk; the Context argument is not used.
 */
package com.qualevik.fido.client.sdk.core;

import android.content.Context;

import com.qualevik.fido.client.sdk.core.impl.SdkCore;

/** Hands out the SDK instance. */
public final class FidoSdkFactory {
    private FidoSdkFactory() {
    }

    public static IFidoSdk getFidoSdk(Context context) {
        return SdkCore.getInstance();
    }
}
