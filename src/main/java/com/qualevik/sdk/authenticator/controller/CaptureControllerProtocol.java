package com.qualevik.sdk.authenticator.controller;

/** A capture the app starts and, when it needs no user input, completes. */
public interface CaptureControllerProtocol {
    void startCapture();

    void completeCapture();
}
