/*
 * Shuts down the timing and recognition parts of a session in one step and then leaves at once,
 * without waiting for any callback. The exit reason from the earlier states is passed through
 * unchanged.
 */
package com.veldenia.smma.session.state;

import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;

/**
 * Stops the timeouts and the recognizer, whatever the earlier states ended with, and passes
 * their reason on.
 */
public class StopRecognizer<T extends MultiRecognizer, P extends SmmaParams<T>, C extends RecognizerSession<T, P, ?, C>> extends RecognizerSessionState<T, P, C> {

    public StopRecognizer(C session) {
        super(session);
    }

    @Override
    protected void entered() {
        // Either timeout provider may be absent, so each is stopped only if present.
        if (_recognitionSession.getTimeoutProvider() != null) {
            _recognitionSession.getTimeoutProvider().stop();
        }
        if (_recognitionSession.getSilenceTimeoutProvider() != null) {
            _recognitionSession.getSilenceTimeoutProvider().stop();
        }
        T recognizer = _recognitionSession.getRecognizer();
        // Stops only a recognizer that exists and reports itself started, so entering this state
        // twice or before the recognizer has started is harmless.
        if (recognizer != null && recognizer.isStarted()) {
            recognizer.stop();
        }
        exit(_lastExitReason);
    }
}
