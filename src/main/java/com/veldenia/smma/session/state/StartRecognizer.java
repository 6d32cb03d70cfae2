/*
 * A start-up step that starts the recognizer, then the overall timeout and, when present, the
 * silence timeout, each with the session as target, and then exits. An earlier non-None reason
 * skips all of it.
 */
package com.veldenia.smma.session.state;

import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;

/**
 * Starts the loaded recognizer and the session's timeouts.
 */
public class StartRecognizer<T extends MultiRecognizer, P extends SmmaParams<T>, C extends RecognizerSession<T, P, ?, C>> extends RecognizerSessionState<T, P, C> {

    public StartRecognizer(C session) {
        super(session);
    }

    @Override
    protected void entered() {
        if (_lastExitReason != ExitReason.None) {
            exit(_lastExitReason);
            return;
        }
        try {
            _recognitionSession.getRecognizer().start();
            // Either timeout provider may be null and is then skipped; for example, EnrollParams
            // creates a silence timeout only in voice mode.
            if (_recognitionSession.getTimeoutProvider() != null) {
                _recognitionSession.getTimeoutProvider().start(_recognitionSession);
            }
            if (_recognitionSession.getSilenceTimeoutProvider() != null) {
                _recognitionSession.getSilenceTimeoutProvider().start(_recognitionSession);
            }
            exit(_lastExitReason);
        }
        catch (Exception e) {
            // Any failure during start-up exits with the exception.
            exit(e);
        }
    }

    @Override
    public void abortAuthentication(ExitReason reason) {
        exit(reason);
    }
}
