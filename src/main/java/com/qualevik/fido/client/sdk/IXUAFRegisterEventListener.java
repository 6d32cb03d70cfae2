package com.qualevik.fido.client.sdk;

import com.qualevik.fido.client.sdk.model.Authenticator;

/** A registration listener that chooses among the policy's groups (answered through Fido.submitUserSelectedAuth). */
public interface IXUAFRegisterEventListener extends RegistrationEventListener {
    void onAuthListAvailable(Authenticator[][] authenticators);
}
