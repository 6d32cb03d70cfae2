package com.qualevik.sdk.authenticator.controller;

/**
 * A capture the app starts and, when it needs no user input, completes; the policy's extensions
 * it reads.
 */
public interface CaptureControllerProtocol {
    void startCapture();

    void completeCapture();

    String getExtension(String name, String defaultValue);

    boolean getBooleanExtension(String name, boolean defaultValue);
}
