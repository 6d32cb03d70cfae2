package com.qualevik.sdk.ados.authenticator.controller;

import com.qualevik.sdk.authenticator.controller.BaseCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;

import java.nio.charset.StandardCharsets;

/** A controller whose capture the server verifies: the capture ends with its data for the server. */
public abstract class BaseAdosCaptureController extends BaseCaptureController {

    public void completeCaptureWithData(byte[] data, CaptureCompleteListener listener) {
        report(listener, new CaptureCompleteResult("ServerData", null, new String(data, StandardCharsets.UTF_8)));
    }
}
