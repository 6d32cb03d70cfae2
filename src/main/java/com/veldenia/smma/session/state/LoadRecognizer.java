/*
 * Builds the session's recognizer on the background executor when the previous state exited with
 * None, and otherwise passes the earlier reason straight on. On success the recognizer is stored
 * on the session. The state then exits with the incoming reason unless abortAuthentication ran
 * first, and the session is told it has loaded. Any exception exits the state with that error,
 * which faults its task.
 */
package com.veldenia.smma.session.state;

import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A session state during which a recognizer is constructed on a background thread.
 */
public class LoadRecognizer<T extends MultiRecognizer, P extends SmmaParams<T>, C extends RecognizerSession<T, P,?,C>> extends RecognizerSessionState<T,P,C> {
    /**
     * Set on the aborting caller's thread and read on the background thread, hence atomic.
     */
    AtomicBoolean _aborted = new AtomicBoolean(false);

    public LoadRecognizer(C session) {
        super(session);
    }

    @Override
    public void entered() {
        // Only construct the recognizer if the previous state exited normally
        if(_lastExitReason == ExitReason.None){
            _recognitionSession.getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        T recognizer = _recognitionSession.getParams().makeRecognizer();
                        _recognitionSession.setRecognizer(recognizer);
                        // When aborted, abortAuthentication has already exited the state with the
                        // abort reason.
                        if(!_aborted.get()){
                            exit(_lastExitReason);
                        }
                        // Called after the exit, and also when the load was aborted.
                        _recognitionSession.onLoaded();
                    }
                    catch(Exception exp){
                        _logger.error("{}", exp);
                        // exit(Exception) completes this state's task with the error rather than a
                        // reason.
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

    @Override
    public void abortAuthentication(ExitReason reason) {
        _logger.warn("Aborted");
        _aborted.set(true);
        exit(reason);
    }

    @Override
    public boolean isForeground() {
        return false;
    }


}
