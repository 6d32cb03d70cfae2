/*
 * Checks on the background executor whether a fresh recognizer can load the stored enrollment, and
 * regenerates the enrollment first when needed. It creates a recognizer, stores it on the session,
 * and calls canLoad with the model asset names and the enrollment bytes. A result of 1 triggers
 * onRegeneration, regenerate and a write of the new bytes to the enrollment store; 2 fails the
 * state with an exception; any other value passes. A non-None incoming reason skips the check, and
 * abortModelCompatibility exits with Aborted and keeps the background job from exiting again.
 */
package com.veldenia.smma.session.state;

import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;

import java.util.concurrent.atomic.AtomicBoolean;

public class RegenerationCheck<T extends MultiRecognizer, P extends SmmaParams<T>, C extends RecognizerSession<T, P, ?, C>> extends RecognizerSessionState<T, P, C> {

    AtomicBoolean _aborted = new AtomicBoolean(false);

    public RegenerationCheck(C session) {
        super(session);
    }

    @Override
    public void entered() {
        if (_lastExitReason == ExitReason.None) {
            _recognitionSession.getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        P params = _recognitionSession.getParams();
                        T recognizer = params.newRecognizer();
                        _recognitionSession.setRecognizer(recognizer);

                        final String[] model = params.getModelAssets();
                        byte[] enrollment = params.getEnrollmentStore().getBytes();

                        // 1: enrollment needs regeneration, 2: model and software are incompatible
                        final int flag = recognizer.canLoad(model, enrollment);

                        if (flag == 1) {
                            _recognitionSession.onRegeneration();
                            byte[] regenData = _recognitionSession.regenerate();
                            // The store holds the regenerated bytes before the state exits, so
                            // later states read the new enrollment.
                            params.getEnrollmentStore().setBytes(regenData);
                        } else if(flag == 2) {
                            // Caught below, so the state exits with this exception as its error.
                            throw new RuntimeException("Cannot regenerate due to model/software mismatch");
                        }

                        // After an abort, the check and any store write may still have completed,
                        // but the state is not exited a second time.
                        if(_aborted.get()){
                            return;
                        }
                        exit(_lastExitReason);
                    }
                    catch(Exception exp){
                        _logger.error("{}", exp);
                        exit(exp);
                    }
                }
            });
        }
        else {
            // Earlier failures pass straight through.
            exit(_lastExitReason);
        }
    }

    /**
     * Not an override, so the caller must invoke it on this state directly; it can run while the
     * background check is still in progress.
     */
    public void abortModelCompatibility() {
        _logger.warn("Aborted");
        _aborted.set(true);
        exit(ExitReason.Aborted);
    }

    @Override
    public boolean isForeground() {
        return false;
    }
}
