/*
 * Session state that holds the session paused until unPause is called, unless the incoming reason
 * lets it pass straight on. Aborted and Perms always pass through. Otherwise, with autoAdvance set
 * it passes on any reason except TimedOut; without autoAdvance, or on TimedOut, it calls onPaused
 * and waits. Recognition data that arrives while paused is dropped.
 */
package com.veldenia.smma.session.state;

import com.veldenia.smma.DataContainer;
import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;

public class Paused<T extends MultiRecognizer, P extends SmmaParams<T>, C extends RecognizerSession<T, P,?,C>> extends RecognizerSessionState<T,P,C> {
    protected boolean _autoAdvance;

    public Paused(C session, boolean autoAdvance) {
        super(session);
        _autoAdvance = autoAdvance;
    }

    @Override
    public void entered() {
        if (_lastExitReason == ExitReason.Aborted || _lastExitReason == ExitReason.Perms) {
            // Immediately advance and pass exit reason along.
            exit(_lastExitReason);
            return;
        }
        // For example, with autoAdvance true and TimedOut the session pauses, and with autoAdvance
        // false and None it also pauses.
        if (_autoAdvance && _lastExitReason != ExitReason.TimedOut) {
            exit(_lastExitReason);
        }
        else {
            _recognitionSession.onPaused();
        }
    }

    @Override
    public void abortAuthentication(ExitReason reason) {
        _logger.debug("Aborted {}", reason);
        exit(reason);
    }

    @Override
    public void unPause() {
        // Resumes with the reason the state was entered with.
        exit(_lastExitReason);
    }

    /**
     * {@inheritDoc}
     *
     * Explicitly ignore any new incoming events.
     */
    @Override
    public void onRecognitionData(int mode, DataContainer data) {

    }
}
