package com.qualevik.fido.client.sdk;

/** A registration listener that drives the authenticators' controllers itself. */
public interface IXUAFRegisterHeadlessEventListener extends RegistrationEventListener {
    void onReadyToAuthenticate(AuthenticatorChoiceGroup authenticatorChoiceGroup);
}
