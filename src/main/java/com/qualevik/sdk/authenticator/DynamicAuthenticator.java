package com.qualevik.sdk.authenticator;

import android.content.Context;
import android.os.Bundle;

/**
 * An authenticator the SDK loads beside its built-in ones: it is initialised with the app's init
 * parameters and capture fragment factory, and says whether this device supports it.
 */
public interface DynamicAuthenticator {

    boolean initialize(Context context, Bundle params, CaptureFragmentFactory factory) throws Exception;

    boolean isSupported();

    int getVersionCode();

    String getVersionName();
}
