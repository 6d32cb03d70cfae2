package com.veldenia.smma.session;

import android.app.Activity;

import bolts.Task;

import com.veldenia.smma.MultiEnroller;
import com.veldenia.smma.param.EnrollParams;
import com.veldenia.smma.result.EnrollSessionResult;
import com.veldenia.smma.session.dataprovider.RecognizerDataProvider;
import com.veldenia.smma.session.state.Paused;
import com.veldenia.smma.session.state.ReserveEnrollmentSpace;
import com.veldenia.smma.session.state.Running;
import com.veldenia.smma.session.state.SaveEnrollment;
import com.veldenia.smma.session.time.TimeoutProvider;

import java.util.List;
import java.util.concurrent.Executor;

public class EnrollSession extends RecognizerSession<MultiEnroller, EnrollParams, EnrollListener, EnrollSession>
{

    protected boolean _pauseBeforeRecognition;

    public EnrollSession(Activity context, EnrollParams enrollParams, List<RecognizerDataProvider> dataProviders, TimeoutProvider timeoutProvider, TimeoutProvider silenceTimeoutProvider)
    {
        this(context, enrollParams, dataProviders, timeoutProvider, silenceTimeoutProvider, null, null);
    }

    /**
     * The EnrollSession constructor.
     *
     * @param context           The application context.
     * @param enrollParams      The params used for enroll.
     * @param dataProviders     The data providers from which recognition data will be received.
     * @param timeoutProvider   The timeout provider that will determine when enroll has timed out
     * @param silenceTimeoutProvider The silence timeout provider that will determine when enroll has timed out
     * @param uiExecutor        The executor to use to run code on the ui thread.
     * @param backgroundExecutor The executor to use to run code on a background thread.
     */
    public EnrollSession(Activity context, EnrollParams enrollParams, List<RecognizerDataProvider> dataProviders, TimeoutProvider timeoutProvider, TimeoutProvider silenceTimeoutProvider, Executor uiExecutor, Executor backgroundExecutor)
    {
        super(context, enrollParams, dataProviders, timeoutProvider, silenceTimeoutProvider, uiExecutor, backgroundExecutor);
        _sessionResult = new EnrollSessionResult(enrollParams);
        // Read when start() builds the chain, so change it before calling start().
        _pauseBeforeRecognition = false;
    }

    /**
     * Notifies every enroll listener that saving has begun, on the calling thread.
     */
    public void savingEnrollment()
    {
        for (EnrollListener listener : _listeners)
        {
            listener.onSavingEnrollment(this);
        }
    }

    public void setPauseBeforeRecognition(boolean pauseBeforeRecognition)
    {
        _pauseBeforeRecognition = pauseBeforeRecognition;
    }

    @Override
    public Task<ExitReason> createStartRecognizerState(Task<ExitReason> startState, EnrollSession session)
    {
        // Space is reserved before the recognizer is started. The optional pause sits between
        // reservation and the base StartRecognizer state.
        Task<ExitReason> enrollSpaceState = startState.onSuccessTask(new ReserveEnrollmentSpace(session), getExecutor());
        if(_pauseBeforeRecognition)
        {
            enrollSpaceState = enrollSpaceState.onSuccessTask(new Paused(session, false), getExecutor());
        }
        return super.createStartRecognizerState(enrollSpaceState, session);
    }

    @Override
    public Task<ExitReason> createRunningState(Task<ExitReason> startState, EnrollSession session)
    {
        return startState.onSuccessTask(new Enrolling(session), getExecutor());
    }

    @Override
    public Task<ExitReason> createStoppedState(Task<ExitReason> startState, EnrollSession session)
    {
        // SaveEnrollment runs only if the running chain succeeded. The base Stopped state uses
        // continueWithTask, so it still runs when the save is skipped or fails.
        return super.createStoppedState(startState.onSuccessTask(new SaveEnrollment(session), getExecutor()), session);
    }

    protected class Enrolling extends Running<MultiEnroller, EnrollParams, EnrollSession>
    {
        /**
         * Minimum elapsed time, in milliseconds (6 s), from the main timeout provider.
         */
        public final static int FACE_ONLY_MIN_MS = 6000;

        public Enrolling(EnrollSession session)
        {
            super(session);
        }

        /**
         * Enrollment may finish only when the recognizer reports it is done. Without mode 1,
         * FACE_ONLY_MIN_MS must also have elapsed. For example, if enrollment is done at 4000 ms
         * elapsed, no exit happens then; the first data callback at or after 6000 ms triggers it.
         */
        protected boolean isEnrollmentDoneLongEnough()
        {
            // Without mode 1 the enrollment must also have run for at least FACE_ONLY_MIN_MS
            if(EnrollSession.this._recognizer.usesMode(1)) {
                return _recognitionSession.getRecognizer().isEnrollmentDone();
            } else {
                return _recognitionSession.getRecognizer().isEnrollmentDone() &&
                        (EnrollSession.this._timeoutProvider.getElapsedTimeMS() >= FACE_ONLY_MIN_MS);
            }

        }

        @Override
        protected void onRecognitionDataReceived(int recognizerMode)
        {
            if(isEnrollmentDoneLongEnough())
            {
                // The exit is posted to the session executor rather than called inside the data
                // callback.
                _recognitionSession.getExecutor().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Enrolling.this.exit(ExitReason.Completed);
                    }
                });
            }
        }
    }
}
