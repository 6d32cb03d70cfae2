package com.qualevik.sdk.authenticator;

import android.content.Context;

import com.qualevik.sdk.authenticator.exception.ControllerInitializationException;

/** An authenticator the FIDO client can register and use: its metadata and its capture controller. */
public interface Authenticator {

    enum Factor { PASSCODE, FINGERPRINT, FACE, SILENT }

    /** Where the authenticator keeps its secrets. */
    enum Protection { SOFTWARE, TEE }

    /** Whether too many failed attempts have locked the authenticator. */
    enum Lock { UNLOCKED, TEMPORARY, PERMANENT }

    /** Creates the capture controller that collects the user's verification. */
    interface ControllerFactory {
        Object createController(Context context) throws ControllerInitializationException;
    }

    String getAaid();

    String getTitle();

    String getDescription();

    Factor getFactor();

    ControllerFactory getControllerFactory();
}
