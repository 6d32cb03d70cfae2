/*
 * The enrollment's saving step. For a Completed exit it notifies the session, fetches the
 * enrollment from the recognizer and stores it; any other exit reason is passed on unchanged.
 */
package com.veldenia.smma.session.state;

import com.veldenia.smma.MultiEnroller;
import com.veldenia.smma.param.EnrollParams;
import com.veldenia.smma.session.EnrollSession;
import com.veldenia.smma.session.ExitReason;

/**
 * Writes a completed enrollment into the params' enrollment store; other reasons pass through.
 */
public class SaveEnrollment extends RecognizerSessionState<MultiEnroller, EnrollParams, EnrollSession> {

    public SaveEnrollment(EnrollSession session) {
        super(session);
    }

    @Override
    protected void entered() {
        if (_lastExitReason != ExitReason.Completed) {
            exit(_lastExitReason);
            return;
        }
        try {
            _recognitionSession.savingEnrollment();
            byte[] enrollment = _recognitionSession.getRecognizer().getEnrollment();
            _recognitionSession.getParams().getEnrollmentStore().setBytes(enrollment);
            exit(_lastExitReason);
        }
        catch (Exception e) {
            // A failure while saving, including an error writing to the store, exits with the
            // exception instead of Completed.
            exit(e);
        }
    }
}
