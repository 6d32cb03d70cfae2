/*
 * Describes the passcode authenticator with fixed values and creates PasscodeController instances
 * bound to its AAID.
 */
package com.qualevik.sdk.authenticator.passcode;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.authenticator.authenticator.AbstractAuthenticator;

/** The passcode authenticator (AAID D409#8302); its controller keeps and checks the passcode. */
public class PasscodeAuthenticator extends AbstractAuthenticator {

    @Override
    public long getUserVerification() {
        return 4;
    }

    @Override
    public String getAaid() {
        return "D409#8302";
    }

    @Override
    public String getName() {
        return "Passcode";
    }

    @Override
    public String getDescription() {
        return "Passcode Authenticator";
    }

    @Override
    public Factor getFactor() {
        return Factor.PASSCODE;
    }

    @Override
    public Object createController(Context context, Bundle parameters) {
        // The parameters are not used. Each call returns a new controller, yet all of them share
        // one stored passcode, because the preferences name depends only on the AAID.
        return new PasscodeController(context, getAaid());
    }
}
