package com.veldenia.smma.session.state;

import bolts.Continuation;
import bolts.Task;

import com.veldenia.smma.DataContainer;
import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;
import com.veldenia.smma.session.dataprovider.RecognizerDataProvider;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Base class for session states
 */
public abstract class RecognizerSessionState<T extends MultiRecognizer,
                                             P extends SmmaParams<T>,
                                             C extends RecognizerSession<T,P,?,C>> implements
        RecognizerDataProvider.RecognitionDataListener,
        Continuation<ExitReason,Task<ExitReason>>{
    protected List<RecognizerDataProvider> _dataProviders;
    protected C _recognitionSession;
    protected Task<ExitReason> _task;
    protected Task<ExitReason>.TaskCompletionSource _taskCompletionSource;

    protected ExitReason _lastExitReason;
    protected Exception _lastError;
    protected Logger _logger;

    public RecognizerSessionState(C recognitionSession) {
        _recognitionSession = recognitionSession;
        _logger = recognitionSession.getLogger();
        _dataProviders = new ArrayList<>();
    }

    public RecognizerSessionState(C recognitionSession, List<RecognizerDataProvider> dataProviders) {
        this(recognitionSession);
        _dataProviders.addAll(dataProviders);
    }

    /**
     * Each state is a Continuation in a chain: then() enters the state, and the task it returns
     * completes on exit. That outcome becomes the next state's _lastExitReason.
     */
    @Override
    public Task<ExitReason> then(Task<ExitReason> previousStateResult) throws Exception {
        // Enter this state, and return a task that will complete when the state is exited
        _taskCompletionSource = Task.create();
        _task = _taskCompletionSource.getTask();
        // A faulted task maps to Error and keeps its exception on the session. A cancelled one
        // maps to Error with no exception, which is how exit(ExitReason.Error) arrives.
        if (previousStateResult.isFaulted()) {
            _lastExitReason = ExitReason.Error;
            _lastError = previousStateResult.getError();
            if (_lastError != null) {
                _recognitionSession.setLastException(_lastError);
            }
        } else if (previousStateResult.isCancelled()) {
            _lastExitReason = ExitReason.Error;
        } else {
            _lastExitReason = previousStateResult.getResult();
        }
        if (_lastExitReason == ExitReason.Error && _lastError != null) {
            _logger.error("Error", _lastError);
        }
        if(shouldLogExecution()) {
            _logger.debug("Entered {} ({})", getClass().getSimpleName(), Thread.currentThread().getName());
        }
        // The session is told before entered(), because entered() may exit synchronously, as
        // GetPermissions and Paused can.
        _recognitionSession.enter(this);
        entered();
        // The returned task may already be complete.
        return _task;
    }

    protected void entered(){
    }

    protected void exited(){
    }

    protected boolean shouldLogExecution(){
        return true;
    }

    public boolean isForeground() {
        return true;
    }

    /**
     * Any RecognitionState that supports abortability must override this
     * @param exit
     */
    public void abortAuthentication(ExitReason exit) {
        _logger.warn("Unexpected abortAuthentication()");
    }

    @Override
    public void onRecognitionData(int which, DataContainer dataContainer) {
        _logger.debug("Unexpected onRecognitionData {} ({}) {}", this.getClass().getSimpleName(),
                Thread.currentThread().getName(), which == 1 ? "VOICE" : "FACE");
    }

    @Override
    public void onDataProviderReady(RecognizerDataProvider dataProvider) {
        _logger.debug("Unexpected onDataProviderReady {} ({})", this.getClass().getSimpleName(),
                Thread.currentThread().getName());
    }

    @Override
    public void onDataProviderReleased(RecognizerDataProvider dataProvider) {
        _logger.debug("Unexpected onDataProviderReleased {} ({})", this.getClass().getSimpleName(),
                Thread.currentThread().getName());
    }

    @Override
    public void onDataProviderErrored(RecognizerDataProvider dataProvider,
                                      RecognizerDataProvider.DataProviderError error) {
        // Providers report errors from their own audio or camera threads, so handling is moved
        // onto the session executor.
        // Transfer error handling to executor thread
        _recognitionSession.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                _recognitionSession.setErrorCode(error);
                exit(ExitReason.Error);
            }
        });
    }

    /**
     * Leave this state and complete the task, setting its result to the specified ExitReason.
     * ExitReason.Error cancels the task instead.
     * Does nothing if the task is already completed.
     * @param exitReason
     */
    public final synchronized void exit(ExitReason exitReason) {
        // The first exit wins. Later calls, from other threads or from late callbacks, do nothing.
        if (_task.isCancelled() || _task.isCompleted() || _task.isFaulted()) {
            // Task is already completed
            return;
        }
        _recognitionSession.exit(this);
        exited();
        ExitReason recognitionSessionResult = _recognitionSession.getSessionResult().getExitReason();
        // For example, exit(None) while the session result holds TimedOut completes with TimedOut.
        if(exitReason == ExitReason.None && recognitionSessionResult != ExitReason.None){
            // Override with last exit reason on session result
            exitReason = recognitionSessionResult;
        }
        _logger.debug("Exit {} ({}) {}", getClass().getSimpleName(), Thread.currentThread().getName(), exitReason);
        // Error cancels instead of setting a result. The next state's then() maps cancellation
        // back to Error.
        if (exitReason != ExitReason.Error) {
            _taskCompletionSource.setResult(exitReason);
        }
        else {
            _taskCompletionSource.setCancelled();
        }
    }

    /**
     * Leave this state and complete the task with the specified exception.
     * Does nothing if the task is already completed.
     * @param error
     */
    public final synchronized void exit(Exception error) {
        if (_task.isCancelled() || _task.isCompleted() || _task.isFaulted()) {
            // Task is already completed
            return;
        }
        // Failures while leaving are logged and not rethrown, so the task still completes with the
        // original error.
        try {
            _recognitionSession.exit(this);
            exited();
        }
        catch (Exception e) {
            _logger.error("Additional exception encountered while exiting due to error", e);
        }
        _logger.debug("Exit with error " + getClass().getSimpleName());
        // The next state sees Error, and _lastError holds this exception.
        _taskCompletionSource.setError(error);
    }

    public void unPause() {
        _logger.warn("Unexpected unPause()");
    }

}
