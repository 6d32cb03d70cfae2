package com.veldenia.smma.session.state;

import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;

/**
 * Last state of every session: reports the reason it ended to the listeners.
 */
public class Stopped<T extends MultiRecognizer, P extends SmmaParams<T>, C extends RecognizerSession<T, P, ?, C>> extends RecognizerSessionState<T, P, C> {

    public Stopped(C session) {
        super(session);
    }

    @Override
    protected void entered() {
        _recognitionSession.recognitionFinished(_lastExitReason);
        exit(_lastExitReason);
    }
}
