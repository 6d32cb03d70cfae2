package com.qualevik.sdk.authenticator.controller;

/** Capture of a passcode: registers a new one or verifies the one given. */
public interface PasscodeControllerProtocol {
    void startCapture();

    void registerPasscode(char[] passcode, CaptureCompleteListener listener);

    void authenticatePasscode(char[] passcode, CaptureCompleteListener listener);
}
