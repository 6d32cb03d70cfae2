package com.qualevik.fido.client.sdk;

import com.qualevik.fido.client.sdk.model.AuthenticatorReg;

/** Given the authenticators of the server's registration policy, each with its registration state. */
public interface IXUAFPolicyAuthListListener {
    void onPolicyAuthListAvailable(AuthenticatorReg[] authenticators);

    void onError(int errorCode, String message);
}
