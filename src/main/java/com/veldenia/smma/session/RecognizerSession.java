/*
 * Runs one recognition session as a chain of bolts Tasks in which every step is a state
 * continuation that yields an ExitReason. start() links init, then two parallel chains
 * (permissions and data providers, and recognizer loading), then start recognizer, running, stop
 * data providers, stop recognizer and stopped. It only sets the seed task's result after the whole
 * chain is built. Data-provider and timeout callbacks go to whichever foreground state last called
 * enter(). Exceptions thrown while forwarding are posted to the UI executor and end that state.
 * Subclasses reshape the flow by overriding the create*State hooks.
 */
package com.veldenia.smma.session;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import bolts.Continuation;
import bolts.Task;

import com.veldenia.smma.DataContainer;
import com.veldenia.smma.FaceRecognizerState;
import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.VoiceRecognizerState;
import com.veldenia.smma.param.EnrollParams;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.result.RecognizerSessionResult;
import com.veldenia.smma.session.dataprovider.RecognizerDataProvider;
import com.veldenia.smma.session.executors.HandlerExecutor;
import com.veldenia.smma.session.state.GetPermissions;
import com.veldenia.smma.session.state.Inited;
import com.veldenia.smma.session.state.LoadRecognizer;
import com.veldenia.smma.session.state.Paused;
import com.veldenia.smma.session.state.RecognizerSessionState;
import com.veldenia.smma.session.state.Running;
import com.veldenia.smma.session.state.StartDataProviders;
import com.veldenia.smma.session.state.StartRecognizer;
import com.veldenia.smma.session.state.StopDataProviders;
import com.veldenia.smma.session.state.StopRecognizer;
import com.veldenia.smma.session.state.Stopped;
import com.veldenia.smma.session.time.TimeoutProvider;
import com.veldenia.util.BoltsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * C is the concrete session type itself, which is why getRecognitionSession can hand states a
 * correctly typed session.
 */
public class RecognizerSession<T extends MultiRecognizer, P extends SmmaParams<T>, U extends RecognizerSession.RecognitionSessionListener<T, P>, C extends RecognizerSession<T, P, U, C>> implements
        RecognizerDataProvider.RecognitionDataListener, TimeoutProvider.TimeoutListener
{

    public static final String                                                                  FIELD_NAME        = "session";
    protected Logger                                                                            _logger           = LoggerFactory.getLogger(getClass());
    protected Activity                                                                          _context;
    /**
     * The foreground state that receives every forwarded callback, timeout, abort and unPause; it
     * is written by enter().
     */
    protected RecognizerSessionState<T, P, C>                                                   _state;
    /**
     * A state entered as non-foreground; abort reaches it as well, and it is cleared again when it
     * exits.
     */
    protected RecognizerSessionState<T, P, C>                                                   _backgroundState;
    protected Executor                                                                          _executor;
    protected Executor                                                                          _backgroundExecutor;
    protected List<U>                                                                           _listeners;
    protected List<RecognitionStateListener>                                                    _stateListeners;
    protected TimeoutProvider                                                                   _timeoutProvider;
    protected TimeoutProvider                                                                   _silenceTimeoutProvider;
    /**
     * The base constructor never assigns this. setRecognizer and recognitionFinished dereference
     * it, so it must be set before they run; AuthSession and EnrollSession set it in their
     * constructors.
     */
    protected RecognizerSessionResult<T, P>                                                     _sessionResult;
    protected Exception                                                                         _lastException;
    protected RecognizerDataProvider.DataProviderError                                          _errorCode;
    protected File                                                                              _sessionLogDir;

    protected P                                                                                 _params;
    protected T                                                                                 _recognizer;
    protected List<RecognizerDataProvider>                                                      _dataProviders;

    public interface RecognitionStateListener
    {
        void onFaceStateUpdated(FaceRecognizerState newState);
        void onFaceUnavailable();
        void onVoiceStateUpdated(VoiceRecognizerState newState);
        void onVoiceUnavailable();
    }

    public interface RecognitionSessionListener<T extends MultiRecognizer, P extends SmmaParams<T>> {

        /**
         * Called when the session is initialized.
         *
         * @param params                The params to initialize with.
         */
        void onRecognitionSessionInit(P params);

        /**
         * Called when the session starts running.
         *
         * @param params                The params that this listener was registered with.
         */
        void onRecognitionSessionStarted(P params, T recognizer);

        /**
         * Called when the recognizer has been loaded.
         * @param params
         */
        void onRecognitionSessionLoaded(P params, T recognizer);

        /**
         * Called when the session pauses.
         */
        void onRecognitionSessionPaused();

        /**
         * Called when the session is finished.
         *
         * @param finalStatus          The reason the session was finished.
         */
        void onRecognitionSessionFinished(ExitReason finalStatus, T recognizer);

        /**
         * Called when a regeneration takes place.
         */
        void onRegeneration();
    }

    /**
     * The RecognizerSession constructor.
     *
     * @param context           The application context.
     * @param params            The params used with the multi recognizer.
     * @param dataProviders     The data providers from which recognition data will be received.
     * @param timeoutProvider   The timeout provider that will determine when recognition has timed out.
     * @param uiExecutor        The executor to use to run code on the ui thread.
     */
    public RecognizerSession(Activity context, P params, List<RecognizerDataProvider> dataProviders, TimeoutProvider timeoutProvider, TimeoutProvider silenceTimeoutProvider, Executor uiExecutor, Executor backgroundExecutor)
    {
        _context = context;
        _params = params;

        // Copies the caller's list, so later changes to that list do not change which providers
        // the states use.
        _dataProviders = new ArrayList<>();
        _dataProviders.addAll(dataProviders);

        // With no executor supplied, UI work is posted through a Handler on the main looper, and
        // background work goes to the bolts background executor.
        _executor = uiExecutor == null ? new HandlerExecutor(new Handler(Looper.getMainLooper())) : uiExecutor;
        _backgroundExecutor = backgroundExecutor == null ? Task.BACKGROUND_EXECUTOR : backgroundExecutor;
        _listeners = new ArrayList<>();
        _stateListeners = new ArrayList<>();

        _timeoutProvider = timeoutProvider;
        _silenceTimeoutProvider = silenceTimeoutProvider;

        // Stays null until the first foreground state enters; until then, callbacks and timeouts
        // are ignored.
        _state = null;
    }

    public RecognizerSessionResult getSessionResult()
    {
        return _sessionResult;

    }

    public Activity getContext()
    {
        return _context;
    }

    public List<RecognizerDataProvider> getDataProviders()
    {
        return _dataProviders;
    }

    public void start()
    {
        // The seed task is completed only on the last line of start(), so no state runs while the
        // chain is still being linked.
        Task.TaskCompletionSource initTcs = Task.create();
        Task<ExitReason> initState = initTcs.getTask();

        // These run in order: permissions are obtained first, then the data providers start.
        // Recognizer loading runs as the other, separate chain.
        RecognizerSessionState[] permissionStates = {createGetPermissionsState(), createStartDataProvidersState()};

        RecognizerSessionState[] loadAssetState = {createLoadRecognizerState()};

        Task<ExitReason> parallelState = createParallelStates(createInitState(initState, getRecognitionSession()), permissionStates, loadAssetState);
        Task<ExitReason> runningState = createRunningState(createStartRecognizerState(parallelState, getRecognitionSession()), getRecognitionSession());
        // continueWithTask runs even when an earlier step failed or was cancelled. Providers and
        // the recognizer are therefore stopped on every path, while onSuccessTask steps would be
        // skipped.
        runningState = runningState.continueWithTask(createStopDataProvidersState(), getExecutor());
        runningState = runningState.continueWithTask(createStopRecognizerState(), getExecutor());
        createStoppedState(runningState, getRecognitionSession());
        initTcs.setResult(ExitReason.None);
    }

    /**
     * Afterwards every forwarding callback finds a null _state and does nothing, and abort skips
     * updating the result.
     */
    public void teardown()
    {
        _listeners.clear();
        _stateListeners.clear();

        _context = null;
        _recognizer = null;
        _dataProviders = null;
        _timeoutProvider = null;
        _silenceTimeoutProvider = null;
        _sessionResult = null;
        _state = null;
        _backgroundState = null;
    }

    public void addListener(U listener)
    {
        // A null listener is silently ignored.
        if(listener != null)
        {
            _listeners.add(listener);
        }
    }

    public void removeListener(U listener)
    {
        _listeners.remove(listener);
    }

    public void addStateListener(RecognitionStateListener listener)
    {
        _stateListeners.add(listener);
    }

    public void removeStateListener(RecognitionStateListener listener)
    {
        _stateListeners.remove(listener);
    }

    public RecognizerDataProvider.DataProviderError getErrorCode() {

        return _errorCode;
    }

    /**
     * Always builds an EnrollParams, whatever P is: the current params are copied into it through
     * their JSON form, and its regenerate output is returned. A JSONException is rethrown
     * unchecked.
     */
    public byte[] regenerate() {
        try {

            EnrollParams newParams = new EnrollParams(getContext());
            newParams.fromJSON(getParams().toJSON());
            return newParams.regenerate();

        } catch (JSONException e) {

            throw new RuntimeException(e);
        }
    }

    /**
     * From RecognitionDataListener, forwards the onRecognitionData callback to the current recognizer state.
     *
     * @param dataType  The type of data received.
     * @param data      The data received.
     */
    @Override
    public void onRecognitionData(int dataType, final DataContainer data)
    {
        // Reads _state once into a local, so a state change between the null check and the call
        // cannot produce a null dereference.
        RecognizerSessionState<T, P, C> state = _state;
        if(state != null)
        {
            try
            {
                state.onRecognitionData(dataType, data);
            }
            catch(Exception e)
            {
                // The exception is not thrown back into the data provider; the current state is
                // exited with it later, on the UI executor.
                reportErrorOnMainThread(e);
            }
        }
    }

    /**
     * From RecognitionDataListener, forwards the onDataProviderReady callback to the current recognizer state.
     *
     * @param recognitionDataProvider   The recognition data provider that's ready for use.
     */
    @Override
    public void onDataProviderReady(RecognizerDataProvider recognitionDataProvider)
    {
        RecognizerSessionState<T, P, C> state = _state;
        if(state != null)
        {
            try
            {
                state.onDataProviderReady(recognitionDataProvider);
            }
            catch(Exception e)
            {
                reportErrorOnMainThread(e);
            }
        }
    }

    /**
     * Same forwarding pattern as onDataProviderReady, with the same error handling.
     */
    @Override
    public void onDataProviderReleased(final RecognizerDataProvider recognitionDataProvider)
    {
        RecognizerSessionState<T, P, C> state = _state;
        if(state != null)
        {

            try
            {
                state.onDataProviderReleased(recognitionDataProvider);
            }
            catch(Exception e)
            {
                reportErrorOnMainThread(e);
            }
        }
    }

    /**
     * The DataProviderError is handed to the state as it is; this method does not store it.
     * setErrorCode is a separate call.
     */
    @Override
    public void onDataProviderErrored(RecognizerDataProvider rdp, RecognizerDataProvider.DataProviderError e) {

        RecognizerSessionState<T, P, C> state = _state;
        if(state != null)
        {
            try
            {
                state.onDataProviderErrored(rdp, e);
            }
            catch(Exception ex)
            {
                reportErrorOnMainThread(ex);
            }
        }
    }

    /**
     * Forwards a timeout without a provider to the current recognizer state.
     */
    public void onTimeout()
    {
        // With a null provider, the timeout is reported as TimedOut.
        onTimeout(null);
    }

    @Override
    public void onTimeout(TimeoutProvider timeoutProvider)
    {
        if(_state != null)
        {
            try
            {
                // Only the silence provider yields SilenceTimedOut. For example, a callback from
                // _timeoutProvider, or from no provider at all, yields TimedOut.
                ExitReason status = (timeoutProvider != null && timeoutProvider == _silenceTimeoutProvider ? ExitReason.SilenceTimedOut : ExitReason.TimedOut);
                _logger.debug("onTimeout {}", status);
                _state.exit(status);
            }
            catch(Exception e)
            {
                reportErrorOnMainThread(e);
            }
        }
    }

    public void abort()
    {
        abort(ExitReason.Aborted);
    }

    /**
     * Aborts the current recognition.
     *
     * @param status    The status to report with the recognition is aborted.
     */
    public void abort(ExitReason status)
    {
        _logger.debug("abort: {}", status);

        RecognizerSessionResult<T, P> result = _sessionResult;
        if(result != null)
        {
            // While permissions are still being requested, the result records Perms whatever
            // status was asked for. The states still receive the original status.
            result.setExitReason(_state instanceof GetPermissions ? ExitReason.Perms : status);
        }

        RecognizerSessionState<T, P, C> state = _state;
        if(state != null)
        {
            try
            {
                // The background state is aborted only when a foreground state exists, and only
                // after the foreground state.
                state.abortAuthentication(status);
                RecognizerSessionState<T, P, C> backgroundState = _backgroundState;
                if(backgroundState != null)
                {
                    backgroundState.abortAuthentication(status);
                }
            }
            catch(Exception e)
            {
                reportErrorOnMainThread(e);
            }
        }
    }

    /**
     * True only while the foreground state is a Paused state.
     */
    public boolean isPaused()
    {
        return _state instanceof Paused;
    }

    /**
     * Forwarded to the current state; it throws nothing back to the caller.
     */
    public void unPause()
    {
        RecognizerSessionState<T, P, C> state = _state;
        if(state != null)
        {
            try
            {
                state.unPause();
            }
            catch(Exception e)
            {
                reportErrorOnMainThread(e);
            }
        }
    }

    public Exception getLastException()
    {
        return _lastException;
    }

    public Logger getLogger()
    {
        return _logger;
    }

    public P getParams()
    {
        return _params;
    }

    public T getRecognizer()
    {
        return _recognizer;
    }

    public void setRecognizer(T recognizer)
    {
        _recognizer = recognizer;
        // Keeps the session and its result pointing at the same recognizer.
        _sessionResult.setRecognizer(recognizer);
    }

    public Executor getExecutor()
    {
        return _executor;
    }

    public Executor getBackgroundExecutor()
    {
        return _backgroundExecutor;
    }

    public RecognizerSessionState<T, P, C> getCurrentState()
    {
        return _state;
    }

    public TimeoutProvider getTimeoutProvider()
    {
        return _timeoutProvider;
    }

    public TimeoutProvider getSilenceTimeoutProvider()
    {
        return _silenceTimeoutProvider;
    }

    /**
     * A foreground state replaces _state, while a background state occupies its own slot, so the
     * two can be active together.
     */
    public void enter(RecognizerSessionState<T, P, C> state)
    {
        if(state.isForeground())
        {
            _state = state;
        }
        else
        {
            _backgroundState = state;
        }
    }

    public void exit(RecognizerSessionState<T, P, C> state)
    {
        // Only the background slot is cleared. A foreground _state stays set after exiting until
        // the next foreground state replaces it.
        if(!state.isForeground())
        {
            _backgroundState = null;
        }
    }

    public void setErrorCode(RecognizerDataProvider.DataProviderError errorCode) {

        _errorCode = errorCode;
    }

    public void setLastException(Exception lastException)
    {
        _lastException = lastException;
    }

    public void recognitionFinished(ExitReason status)
    {
        _logger.debug("recognitionFinished: {}", status);
        // The reason is stored first, and listeners receive the value read back from the result.
        _sessionResult.setExitReason(status);

        // Listeners are called on whatever thread invoked this method, in the order they were
        // added.
        for(RecognitionSessionListener listener : _listeners)
        {
            listener.onRecognitionSessionFinished(_sessionResult.getExitReason(), _recognizer);
        }
    }

    public void onRunning()
    {
        for(RecognitionSessionListener listener : _listeners)
        {
            listener.onRecognitionSessionStarted(_params, _recognizer);
        }
    }

    public void onInit()
    {
        for(RecognitionSessionListener listener : _listeners)
        {
            listener.onRecognitionSessionInit(_params);
        }
    }

    public void onLoaded()
    {
        for(RecognitionSessionListener listener : _listeners)
        {
            listener.onRecognitionSessionLoaded(_params, _recognizer);
        }
    }

    public void onPaused()
    {
        for(RecognitionSessionListener listener : _listeners)
        {
            listener.onRecognitionSessionPaused();
        }
    }

    public void onRegeneration()
    {

        for(RecognitionSessionListener listener : _listeners)
        {
            listener.onRegeneration();
        }
    }

    /**
     * State listeners are separate from session listeners, and only the four
     * RecognitionStateListener events go to them.
     */
    public void onFaceStateUpdated(FaceRecognizerState newState)
    {
        for(RecognitionStateListener listener : _stateListeners)
        {
            listener.onFaceStateUpdated(newState);
        }
    }

    public void onVoiceStateUpdated(VoiceRecognizerState newState)
    {
        for(RecognitionStateListener listener : _stateListeners)
        {
            listener.onVoiceStateUpdated(newState);
        }
    }

    public void onFaceUnavailable()
    {
        for(RecognitionStateListener listener : _stateListeners)
        {
            listener.onFaceUnavailable();
        }
    }

    public void onVoiceUnavailable()
    {
        for(RecognitionStateListener listener : _stateListeners)
        {
            listener.onVoiceUnavailable();
        }
    }

    /**
     * _state is read when the runnable runs, not when it is posted; after teardown there is no
     * state to exit.
     */
    protected void reportErrorOnMainThread(final Exception e)
    {
        // Posting to the UI executor means the exit happens on that executor rather than on the
        // provider or timer thread that caught the exception.
        getExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                RecognizerSessionState<T, P, C> state = _state;
                if(state != null)
                    state.exit(e);
            }
        });
    }

    //Initial recognizer state which all paths need to go through
    protected Task<ExitReason> createInitState(Task<ExitReason> initState, C session)
    {
        // Every path goes through Inited first, so it runs as soon as the seed task completes.
        return initState.onSuccessTask(new Inited<T, P, C>(session), getExecutor());
    }

    protected Task<ExitReason> createRunningState(Task<ExitReason> startState, C session)
    {
        // Subclasses override this to put their own Running subclass in place of this generic one.
        return startState.onSuccessTask(new Running<T, P, C>(session), getExecutor());
    }

    //Run the permission states and the asset load states as two chains in parallel;
    //the combined result is the highest exit reason of both chains.
    protected Task<ExitReason> createParallelStates(Task<ExitReason> initState, final Continuation[] permissionStates, final Continuation[] assetStates)
    {
        List<Task<ExitReason>> stateTasks = new ArrayList<>();
        // Both chains hang off the same init task, so they start together once init succeeds. They
        // run on the bolts UI-thread executor, not on the executor chosen in the constructor.
        stateTasks.add(BoltsUtils.onSuccessChain(initState, Arrays.asList(assetStates), Task.UI_THREAD_EXECUTOR));
        stateTasks.add(BoltsUtils.onSuccessChain(initState, Arrays.asList(permissionStates), Task.UI_THREAD_EXECUTOR));
        // whenAll waits for both chains before combining their exit reasons.
        return BoltsUtils.whenAll(stateTasks, new BoltsUtils.ResultAggregator<ExitReason>()
        {
            @Override
            public ExitReason getResult(List<ExitReason> results)
            {
                // Sorts the collected reasons in place in descending natural order and keeps the
                // first. The greater of the two reasons wins; if both chains return the same
                // reason, that reason is the result.
                Collections.sort(results, Collections.reverseOrder());
                return results.get(0);
            }
        });
    }

    //Create the state that will request permissions
    protected RecognizerSessionState<T, P, C> createGetPermissionsState()
    {
        // Receives the same provider list as the start state, so permissions are requested for the
        // providers that are started afterwards.
        return new GetPermissions<T, P, C>(getRecognitionSession(), _dataProviders);
    }

    //Create the state that will start the data providers after permissions have been succesfully obtained
    protected RecognizerSessionState<T, P, C> createStartDataProvidersState()
    {
        return new StartDataProviders<T, P, C>(getRecognitionSession(), _dataProviders);
    }

    //Create the state that will load the asset for the recognition session
    protected RecognizerSessionState<T, P, C> createLoadRecognizerState()
    {
        return new LoadRecognizer<T, P, C>(getRecognitionSession());
    }

    //Create the state used by the recognizer to configure recognition
    protected Task<ExitReason> createStartRecognizerState(Task<ExitReason> startState, C session)
    {

        // The state receives getRecognitionSession() rather than the session argument; both refer
        // to this object when called from start().
        return startState.onSuccessTask(new StartRecognizer<T, P, C>(getRecognitionSession()), getExecutor());
    }

    //Create the state used by the recognizer to end recognition
    protected RecognizerSessionState<T, P, C> createStopRecognizerState()
    {
        // Runs through continueWithTask in start(), so the recognizer is stopped even after a
        // failure.
        return new StopRecognizer<T, P, C>(getRecognitionSession());
    }

    //Create the state that stops the data providers
    protected RecognizerSessionState<T, P, C> createStopDataProvidersState()
    {
        return new StopDataProviders<T, P, C>(getRecognitionSession(), _dataProviders);
    }

    //End state of the session
    protected Task<ExitReason> createStoppedState(final Task<ExitReason> startState, C session)
    {
        // continueWithTask makes Stopped the last step on every outcome, whether success, fault or
        // cancellation.
        return startState.continueWithTask(new Stopped<T, P, C>(session), getExecutor());
    }

    protected C getRecognitionSession()
    {
        // The unchecked cast holds because C is declared as the concrete subclass of this session.
        return (C) this;
    }
}
