package com.qualevik.sdk.authenticator;

/** Supplies the app's own capture screens to the SDK; handed to initialise. */
public interface CaptureFragmentFactory {
}
