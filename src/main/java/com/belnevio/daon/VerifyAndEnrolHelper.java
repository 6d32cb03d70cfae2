/*
 * Holds a current passcode, a new passcode and an authenticator error on one lazily created shared
 * instance, so separate callers can pass them between steps until reset() restores empty passcodes
 * and no error.
 */
package com.belnevio.daon;

import com.qualevik.sdk.authenticator.controller.AuthenticatorError;

public class VerifyAndEnrolHelper {

    private String currentPasscode = "";

    private String newPasscode = "";

    private AuthenticatorError error = null;

    private static VerifyAndEnrolHelper instance = null;

    public static VerifyAndEnrolHelper getInstance() {
        if (instance == null) {
            instance = new VerifyAndEnrolHelper();
        }
        return instance;
    }

    public void setCurrentPasscode(String currentPasscode) {
        this.currentPasscode = currentPasscode;
    }

    public void setNewPasscode(String newPasscode) {
        this.newPasscode = newPasscode;
    }

    public String getCurrentPasscode() {
        return currentPasscode;
    }

    public String getNewPasscode() {
        return newPasscode;
    }

    public void reset() {
        currentPasscode = "";
        newPasscode = "";
        error = null;
    }

    // A stored error is only cleared by reset(), not by passing null
    public void setError(AuthenticatorError e) {
        // A non-null error always replaces the stored one, so getError returns the latest non-null
        // error reported since reset().
        if (error == null || e != null) {
            error = e;
        }
    }

    public AuthenticatorError getError() {
        return error;
    }
}
