package com.qualevik.sdk.authenticator.controller;

/** Capture of a passcode: registers a new one or verifies the one given. */
public interface PasscodeControllerProtocol {
    void startCapture();

    void registerPasscode(char[] passcode, CaptureCompleteResult.Listener listener);

    void authenticatePasscode(char[] passcode, CaptureCompleteResult.Listener listener);
}
