package com.veldenia.smma.session;

import android.app.Activity;

import bolts.Task;

import com.veldenia.smma.MultiAuthenticator;
import com.veldenia.smma.param.AuthParams;
import com.veldenia.smma.result.AuthSessionResult;
import com.veldenia.smma.session.dataprovider.RecognizerDataProvider;
import com.veldenia.smma.session.state.Paused;
import com.veldenia.smma.session.state.RecognizerSessionState;
import com.veldenia.smma.session.state.Running;
import com.veldenia.smma.session.state.StartDataProviders;
import com.veldenia.smma.session.time.TimeoutProvider;

import java.util.List;
import java.util.concurrent.Executor;

public class AuthSession extends RecognizerSession<MultiAuthenticator, AuthParams, AuthListener, AuthSession>
{

    protected boolean _pauseAfterRecognition = false;

    public AuthSession(Activity context, AuthParams authParams, List<RecognizerDataProvider> dataProviders, TimeoutProvider timeoutProvider)
    {
        this(context, authParams, dataProviders, timeoutProvider, null, null);
    }

    /**
     * The AuthSession constructor.
     *
     * @param context           The application context.
     * @param authParams        The params used for authentication.
     * @param dataProviders     The data providers from which recognition data will be received.
     * @param timeoutProvider   The timeout provider that will determine when authentication has timed out.
     * @param uiExecutor        The executor to use to run code on the ui thread.
     * @param backgroundExecutor The executor to use to run code on a background thread.
     */
    public AuthSession(Activity context, AuthParams authParams, List<RecognizerDataProvider> dataProviders, TimeoutProvider timeoutProvider, Executor uiExecutor, Executor backgroundExecutor)
    {
        // No silence timeout provider is passed, so timeouts in an auth session are always
        // reported as TimedOut, never SilenceTimedOut.
        super(context, authParams, dataProviders, timeoutProvider, null, uiExecutor, backgroundExecutor);
        _sessionResult = new AuthSessionResult(authParams);
    }

    public void setPauseAfterRecognition(boolean pauseAfterRecognition)
    {
        _pauseAfterRecognition = pauseAfterRecognition;
    }

    @Override
    public Task<ExitReason> createRunningState(Task<ExitReason> startState, AuthSession session)
    {
        // Paused is chained with onSuccessTask, so it only runs when Authenticating ends
        // successfully. A faulted or cancelled authentication skips the pause.
        Task<ExitReason> authState = startState.onSuccessTask(new Authenticating(session), getExecutor());
        // The flag is read only while start() builds the chain, so set it before calling start().
        if(_pauseAfterRecognition)
        {
            return authState.onSuccessTask(new Paused(session, true), getExecutor());
        }
        else
        {
            return authState;
        }
    }

    @Override
    protected RecognizerSessionState<MultiAuthenticator, AuthParams, AuthSession> createStartDataProvidersState()
    {
        // Replaces the base two-argument StartDataProviders with one given false as a third
        // argument.
        return new StartDataProviders<MultiAuthenticator, AuthParams, AuthSession>(getRecognitionSession(), _dataProviders, false);
    }

    protected class Authenticating extends Running<MultiAuthenticator, AuthParams, AuthSession>
    {

        public Authenticating(AuthSession session)
        {
            super(session);
        }

        @Override
        protected void onRecognitionDataReceived(int recognizerMode)
        {
            // Authentication counts as done as soon as the result names a non-empty user. With an
            // empty user the state keeps running and waits for more data.
            if(!_recognitionSession.getRecognizer().getAuthenticationResult().getUser().isEmpty())
            {
                authenticated();
            }
        }

        protected void authenticated()
        {
            // The exit is posted to the session executor instead of being called inside the data
            // callback, so the state change happens on that executor's thread.
            _recognitionSession.getExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    Authenticating.this.exit(ExitReason.Completed);
                }
            });
        }
    }
}
