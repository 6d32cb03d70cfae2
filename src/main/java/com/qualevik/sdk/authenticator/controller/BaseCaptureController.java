/*
 * Keeps a capture controller's context and initialisation parameters and reads the policy's
 * extensions from them as strings, with typed getters that fall back to a default. Every
 * completion goes through report, which subclasses reuse. completeCapture() with no argument
 * reports to the stored listener through the one-argument overload. So an override of that
 * overload runs on both paths.
 */
package com.qualevik.sdk.authenticator.controller;

import android.content.Context;
import android.os.Bundle;

/**
 * What the client and the server-side (ADoS) capture controllers share: the context and
 * parameters they are initialised with, the policy's extensions, the extensions added to the
 * response, and the one CaptureCompleteListener a capture's end is reported to.
 */
public abstract class BaseCaptureController implements CaptureControllerProtocol {

    private Context context;
    private Bundle parameters = new Bundle();
    private final Bundle responseExtensions = new Bundle();
    private CaptureCompleteListener captureCompleteListener;

    public void initialize(Context context, Bundle parameters) {
        this.context = context;
        // A null Bundle becomes an empty one, so the getters below read it without null checks,
        // even before initialize is called.
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public Context getContext() {
        return context;
    }

    public ControllerConfiguration.AuthenticationMode getAuthenticationMode() {
        String mode = parameters.getString(ControllerConfiguration.AUTHENTICATION_MODE);
        // The stored string must match a constant's name exactly, such as "ENROL". Any other value
        // makes valueOf throw IllegalArgumentException. A missing key gives null.
        return mode == null ? null : ControllerConfiguration.AuthenticationMode.valueOf(mode);
    }

    public Bundle getExtensions() {
        return parameters.getBundle(ControllerConfiguration.EXTENSIONS);
    }

    /** The extensions this capture adds to the UAF response. */
    public Bundle getResponseExtensions() {
        return responseExtensions;
    }

    @Override
    public String getExtension(String name, String defaultValue) {
        Bundle extensions = getExtensions();
        // A missing extensions Bundle and a missing key both end in defaultValue.
        String value = extensions == null ? null : extensions.getString(name);
        return value == null ? defaultValue : value;
    }

    @Override
    public boolean getBooleanExtension(String name, boolean defaultValue) {
        String value = getExtension(name, null);
        // A present value other than a case-insensitive "true" gives false, not the default: "yes"
        // yields false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public float getFloatExtension(String name, float defaultValue) {
        String value = getExtension(name, null);
        try {
            // "0.8" gives 0.8f. An unparsable value such as "high" is caught below and gives the
            // default.
            return value == null ? defaultValue : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public void startCapture() {
    }

    public void setCaptureCompleteListener(CaptureCompleteListener listener) {
        this.captureCompleteListener = listener;
    }

    public CaptureCompleteListener getCaptureCompleteListener() {
        return captureCompleteListener;
    }

    /**
     * A null listener is skipped, so a capture with no listener ends silently.
     */
    protected void report(CaptureCompleteListener listener, CaptureCompleteResult result) {
        if (listener != null) {
            listener.onCaptureComplete(result);
        }
    }

    @Override
    public void completeCapture() {
        // Calling the one-argument overload rather than report lets a subclass override of it,
        // such as one clearing counters, also run here.
        completeCapture(captureCompleteListener);
    }

    public void completeCapture(CaptureCompleteListener listener) {
        report(listener, new CaptureCompleteResult("Success", null));
    }
}
