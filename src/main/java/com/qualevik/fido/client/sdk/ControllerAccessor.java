/*
 * Looks up two fixed AAIDs in a choice group and asks each authenticator's controller factory for
 * a new controller, cast to the protocol the caller expects.
 */
package com.qualevik.fido.client.sdk;

import android.content.Context;

import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.authenticator.controller.FingerprintCaptureControllerProtocol;
import com.qualevik.sdk.authenticator.exception.ControllerInitializationException;

/** The controllers of the fingerprint (D409#0102) and silent (D409#0602) authenticators of a group. */
public final class ControllerAccessor {
    /**
     * Only static helpers; the private constructor prevents instances.
     */
    private ControllerAccessor() {
    }

    public static FingerprintCaptureControllerProtocol getFingerprintController(Context context, AuthenticatorChoiceGroup group) throws ControllerInitializationException {
        // If the group returns null for the AAID, the chained call throws NullPointerException; a
        // controller of another type throws ClassCastException.
        return (FingerprintCaptureControllerProtocol) group.getAuthenticatorWithAaid("D409#0102").getControllerFactory().createController(context);
    }

    public static CaptureControllerProtocol getSilentController(Context context, AuthenticatorChoiceGroup group) throws ControllerInitializationException {
        return (CaptureControllerProtocol) group.getAuthenticatorWithAaid("D409#0602").getControllerFactory().createController(context);
    }
}
