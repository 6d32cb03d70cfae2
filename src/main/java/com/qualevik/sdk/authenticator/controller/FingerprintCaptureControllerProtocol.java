package com.qualevik.sdk.authenticator.controller;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/** A fingerprint capture shown on the app's activity. */
public interface FingerprintCaptureControllerProtocol {
    void startCapture(FragmentActivity activity, Bundle parameters);
}
