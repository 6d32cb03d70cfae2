package com.qualevik.sdk.authenticator;

/**
 * An authenticator the SDK loads beside its built-in ones: initialised with the app's init
 * parameters and capture fragment factory, it says itself whether this device supports it.
 */
public interface DynamicAuthenticator {
}
