package com.qualevik.fido.client.sdk.core;

/** The outcome of a policy check. */
public interface IUafCheckPolicyCallback {
    void onUafCheckPolicyComplete();

    void onUafCheckPolicyFailed(int errorCode, String errorMessage);
}
