package com.qualevik.sdk.authenticator.controller;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.util.SharedPreference;

import android.os.Bundle;

/**
 * A controller that verifies the user on the device. Failed verifications are counted under
 * getCounterStorageId(); after MAX_ATTEMPTS in a row the authenticator is locked until a success,
 * a deregistration or a reset clears the counter. Failed enrolments are counted apart.
 */
public abstract class BaseClientCaptureController extends BaseCaptureController implements ClientLockingProtocol {

    public static final int MAX_ATTEMPTS = 5;
    /** FIDO UAF USER_LOCKOUT. */
    public static final int LOCKED_CODE = 16;

    protected abstract String getCounterStorageId();

    private String registrationCounterId() {
        return getCounterStorageId().replace("AuthCounter", "RegCounter");
    }

    @Override
    public LockInfo getLockInfo() {
        int failed = SharedPreference.instance().getInt(getContext(), getCounterStorageId(), 0);
        return new LockInfo(failed >= MAX_ATTEMPTS ? Authenticator.Lock.PERMANENT : Authenticator.Lock.UNLOCKED);
    }

    public void notifyListenerThatAuthenticatorIsLocked(LockInfo lockInfo, CaptureCompleteListener listener) {
        report(listener, new CaptureCompleteResult("VerificationFailed", new AuthenticatorError(LOCKED_CODE,
                "The authenticator is locked (" + lockInfo.getState() + ")")));
    }

    /** Counts the failed verification and reports it, or the lock it leads to. */
    public void onAttemptFailed(Bundle data, AuthenticatorError error, CaptureCompleteListener listener) {
        int failed = SharedPreference.instance().getInt(getContext(), getCounterStorageId(), 0) + 1;
        SharedPreference.instance().putInt(getContext(), getCounterStorageId(), failed);
        LockInfo lockInfo = getLockInfo();
        if (lockInfo.getState() != Authenticator.Lock.UNLOCKED) {
            notifyListenerThatAuthenticatorIsLocked(lockInfo, listener);
        } else {
            report(listener, new CaptureCompleteResult("VerificationFailed", error));
        }
    }

    /** A successful capture clears the failed-verification counter. */
    @Override
    public void completeCapture(CaptureCompleteListener listener) {
        SharedPreference.instance().remove(getContext(), getCounterStorageId());
        super.completeCapture(listener);
    }

    public void notifyFailedRegistrationAttempt() {
        SharedPreference.instance().putInt(getContext(), registrationCounterId(),
                SharedPreference.instance().getInt(getContext(), registrationCounterId(), 0) + 1);
    }

    public void resetRegistrationAttempts() {
        SharedPreference.instance().remove(getContext(), registrationCounterId());
    }
}
