package com.qualevik.fido.client.sdk;

/** Told how DeregisterService's deregistration ended. */
public interface IXUAFDeregisterEventListener {
    void onDeregistrationComplete();

    void onDeregistrationFailed(int errorCode, String message);
}
