/*
 * The active recognition state. On entry it either passes an earlier exit reason straight on or
 * tells the session it is running. After that, the recognizer processes each data event and the
 * session receives the updated face or voice state. A provider error is reported on the session
 * executor, and an abort exits with the given reason.
 */
package com.veldenia.smma.session.state;

import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;
import com.veldenia.smma.DataContainer;
import com.veldenia.smma.session.dataprovider.RecognizerDataProvider;

/**
 * Feeds each piece of data to the recognizer and reports the recognizer state to the session.
 * Subclasses decide in onRecognitionDataReceived when the recognition is done.
 */
public class Running<T extends MultiRecognizer, P extends SmmaParams<T>, C extends RecognizerSession<T, P, ?, C>> extends RecognizerSessionState<T, P, C> {

    public Running(C session) {
        super(session);
    }

    @Override
    protected void entered() {
        if (_lastExitReason != ExitReason.None) {
            exit(_lastExitReason);
            return;
        }
        _recognitionSession.onRunning();
    }

    @Override
    public void onRecognitionData(int mode, DataContainer data) {
        // Data that arrives after the task has completed is dropped, so a late frame or audio
        // block can't change the recognizer.
        if (_task.isCompleted()) {
            return;
        }
        T recognizer = _recognitionSession.getRecognizer();
        recognizer.processData(mode, data);
        // Mode 2 is face; any other mode is reported as voice.
        if (mode == 2) {
            _recognitionSession.onFaceStateUpdated(recognizer.getFaceRecognizerState());
        }
        else {
            _recognitionSession.onVoiceStateUpdated(recognizer.getVoiceRecognizerState());
        }
        onRecognitionDataReceived(mode);
    }

    protected void onRecognitionDataReceived(int mode) {
    }

    @Override
    public void onDataProviderErrored(final RecognizerDataProvider dataProvider, final RecognizerDataProvider.DataProviderError error) {
        // The error is handled on the session executor, not on the provider thread that reported
        // it.
        _recognitionSession.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                _recognitionSession.setErrorCode(error);
                if (dataProvider.getMode() == 2) {
                    _recognitionSession.onFaceUnavailable();
                }
                else {
                    _recognitionSession.onVoiceUnavailable();
                }
            }
        });
    }

    @Override
    public void abortAuthentication(ExitReason reason) {
        exit(reason);
    }
}
