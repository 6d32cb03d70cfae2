package com.qualevik.fido.client.sdk;

/** Told whether an authenticator passes the policy check. */
public interface IXUAFCheckPolicyListener {
    void onUafCheckPolicyComplete();

    void onUafCheckPolicyFailed(int errorCode, String message);
}
