/*
 * Stores a passcode as a random 16-byte salt plus the SHA-256 of the salt followed by the
 * passcode's UTF-8 bytes, both as Base64 text. Verification decodes them and recomputes the
 * digest. Each register or authenticate call ends in finish, which tells the call's listener and
 * then the one set through setCaptureCompleteListener. Registering overwrites any earlier salt and
 * hash without checking for them.
 */
package com.qualevik.sdk.authenticator.passcode;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.authenticator.controller.PasscodeControllerProtocol;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Keeps a salted SHA-256 of the registered passcode in the authenticator's preferences and
 * verifies a passcode against it. A wrong passcode ends the capture as "VerificationFailed".
 */
public class PasscodeController implements PasscodeControllerProtocol {

    /** FIDO UAF error code for a verification that failed (USER_NOT_ENROLLED is 17). */
    public static final int VERIFICATION_FAILED_CODE = 14;
    public static final int NOT_ENROLLED_CODE = 17;

    private final SharedPreferences preferences;
    private CaptureCompleteListener captureCompleteListener;

    public PasscodeController(Context context, String aaid) {
        // A private preferences file named after the AAID, so controllers made for the same AAID
        // read and write the same passcode.
        preferences = context.getSharedPreferences("qualevik.passcode." + aaid, Context.MODE_PRIVATE);
    }

    /** The operation's listener, told of each capture beside the listener the call gives. */
    public void setCaptureCompleteListener(CaptureCompleteListener captureCompleteListener) {
        this.captureCompleteListener = captureCompleteListener;
    }

    @Override
    public void startCapture() {
    }

    @Override
    public void registerPasscode(char[] passcode, CaptureCompleteListener listener) {
        byte[] salt = new byte[16];
        // A fresh salt on every registration means the same passcode registered twice is stored as
        // two different hashes.
        new SecureRandom().nextBytes(salt);
        // Salt and hash go in one edit, so they are written together. apply updates the in-memory
        // values at once, so an authenticatePasscode right after sees them.
        preferences.edit()
                .putString("salt", Base64.encodeToString(salt, Base64.NO_WRAP))
                .putString("hash", Base64.encodeToString(hash(salt, passcode), Base64.NO_WRAP))
                .apply();
        finish(listener, new CaptureCompleteResult("Success", null));
    }

    @Override
    public void authenticatePasscode(char[] passcode, CaptureCompleteListener listener) {
        String salt = preferences.getString("salt", null);
        String stored = preferences.getString("hash", null);
        CaptureCompleteResult result;
        // Either key missing counts as not enrolled and gives code 17 rather than 14.
        if (salt == null || stored == null) {
            result = new CaptureCompleteResult("VerificationFailed", new AuthenticatorError(NOT_ENROLLED_CODE, "No passcode is registered"));
        } else if (MessageDigest.isEqual(Base64.decode(stored, Base64.NO_WRAP), hash(Base64.decode(salt, Base64.NO_WRAP), passcode))) {
            result = new CaptureCompleteResult("Success", null);
        } else {
            result = new CaptureCompleteResult("VerificationFailed", new AuthenticatorError(VERIFICATION_FAILED_CODE, "Incorrect passcode"));
        }
        finish(listener, result);
    }

    /** True once a passcode has been registered. */
    public boolean isEnrolled() {
        // Tests only the hash key.
        return preferences.contains("hash");
    }

    /**
     * The call's listener is told first, then the stored one. Both get the same result object, and
     * a null one is skipped.
     */
    private void finish(CaptureCompleteListener listener, CaptureCompleteResult result) {
        if (listener != null) {
            listener.onCaptureComplete(result);
        }
        if (captureCompleteListener != null) {
            captureCompleteListener.onCaptureComplete(result);
        }
    }

    private static byte[] hash(byte[] salt, char[] passcode) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            // Encodes straight from the char array without building a String. For "1234" the
            // digest input is the 16 salt bytes followed by 4 bytes.
            ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(passcode));
            digest.update(bytes);
            return digest.digest();
        } catch (Exception e) {
            // Every Java platform must provide SHA-256, so this wraps an unexpected failure as an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
