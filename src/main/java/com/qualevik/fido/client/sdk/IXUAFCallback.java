package com.qualevik.fido.client.sdk;

import android.os.Bundle;

/** How a RegisterService or AuthenticationService operation ended. */
public interface IXUAFCallback {
    void onAuthenticationComplete(Bundle result);

    void onAuthenticationFailed(int errorCode, String message);
}
