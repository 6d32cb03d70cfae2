package com.qualevik.fido.client.sdk.core;

/** The app's answer to onServerData: the server's response and its status code. */
public interface IServerDataAuthenticateCallback {
    void onServerAuthenticateComplete(String response, short responseCode);
}
