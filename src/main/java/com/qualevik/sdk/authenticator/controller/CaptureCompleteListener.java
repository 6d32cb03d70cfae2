package com.qualevik.sdk.authenticator.controller;

/** Told when a capture ends. */
public interface CaptureCompleteListener {
    void onCaptureComplete(CaptureCompleteResult result);
}
