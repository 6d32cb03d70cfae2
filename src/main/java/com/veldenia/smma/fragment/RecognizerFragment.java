/*
 * Base fragment that runs one recognizer session at a time and reports its outcome. onResume calls
 * startRecognitionSession, which reads the params from the arguments, finds the camera and overlay
 * views, builds a fresh result intent, and asks the subclass for a session. It then registers
 * itself, and the overlay and activity when they implement the listener interfaces, sends a
 * synchronous init broadcast and starts the session. onPause cancels open dialogs and aborts the
 * session unless it is in GetPermissions. onRecognitionSessionFinished sets the result code and
 * intent, then either broadcasts and finishes or shows an error dialog with a retry option. The
 * result code and intent survive recreation through the saved instance state.
 */
package com.veldenia.smma.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldenia.fragment.FinishableFragment;
import com.veldenia.smma.FaceRecognizerState;
import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.VoiceRecognizerState;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.result.RecognizerSessionResult;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;
import com.veldenia.smma.session.state.GetPermissions;
import com.veldenia.smma.session.state.Stopped;
import com.veldenia.smma.view.RecognizerFragmentErrorDialog;
import com.veldenia.util.DataCache;
import com.veldenia.video.CameraPreview;
import com.veldenia.vvutils.R;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RecognizerFragment<T extends MultiRecognizer, P extends SmmaParams<T>>
        extends FinishableFragment
        implements RecognizerSession.RecognitionSessionListener<T, P>, RecognizerSession.RecognitionStateListener
{
    protected Logger _logger = LoggerFactory.getLogger(getClass());

    ProgressDialog _regenerationDlg;
    protected CameraPreview _cameraView;
    protected ViewGroup _overlay;
    /**
     * This is null before the first start, after finish and after a timeout; click handlers and
     * abort paths check for that.
     */
    protected RecognizerSession _recognitionSession;
    protected int _faceVisibility;
    /**
     * Stays RESULT_CANCELED until a session finishes with Completed.
     */
    protected int _resultCode = Activity.RESULT_CANCELED;
    /**
     * Replaced on every start and on finish, so extras such as "retry" never carry over into the
     * next session.
     */
    protected Intent _resultIntent = new Intent();
    AlertDialog _errorDialog;
    protected static final String
        RESULTCODE_FIELD = "resultCode",
        RESULTINTENT_FIELD = "resultIntent";

    public int getResultCode() {
        return _resultCode;
    }

    public Intent getResultIntent() {
        return _resultIntent;
    }


    public RecognizerFragment() {
        // Creating the bundle here lets setArguments and setParams call
        // getArguments().putParcelable without checking for null.
        setArguments(new Bundle());
    }

    protected static <P extends SmmaParams> Fragment setArguments(Fragment fragment, P params)
    {
        fragment.getArguments().putParcelable(SmmaParams.FIELD_NAME, params);
        return fragment;
    }

    public P getParams()
    {
        return (P)SmmaParams.fromBundle(getArguments(), getActivity());
    }

    public void setParams(P params)
    {
        getArguments().putParcelable(SmmaParams.FIELD_NAME, params);
    }

    public RecognizerSession getRecognitionSession()
    {
        return _recognitionSession;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(getLayoutId(), container, false);
        // The view is new, so any regeneration dialog tied to the old one is forgotten.
        _regenerationDlg = null;

        if(savedInstanceState != null)
        {
            // Only restored when state was saved; onSaveInstanceState always writes both keys.
            _resultCode = savedInstanceState.getInt(RESULTCODE_FIELD);
            _resultIntent = savedInstanceState.getParcelable(RESULTINTENT_FIELD);
        }

        return result;
    }

    protected abstract int getLayoutId();

    protected abstract RecognizerSession makeRecognitionSession(P params);

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt(RESULTCODE_FIELD, _resultCode);
        outState.putParcelable(RESULTINTENT_FIELD, _resultIntent);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // don't restart recognizer if it's currently running.
        if ((_recognitionSession != null) && (!(_recognitionSession.getCurrentState() instanceof Stopped))) {
            return;
        }

        // A fresh session is built when none exists (first resume, or after finish or timeout) or
        // when the existing one is Stopped.
        startRecognitionSession();
    }

    @Override
    public void onPause()
    {
        _logger.debug("onPause");
        super.onPause();

        if(_errorDialog != null && _errorDialog.isShowing())
        {
            _logger.debug("cancelling error dialog");
            _errorDialog.cancel();
        }
        if(_regenerationDlg != null)
        {
            _regenerationDlg.cancel();
            _regenerationDlg = null;
        }

        _logger.debug("_recognitionSession {}", _recognitionSession);
        _logger.debug("getCurrentState {}", (_recognitionSession!=null?_recognitionSession.getCurrentState():null));
        // A session waiting in GetPermissions is left alone. onResume restarts only sessions in
        // the Stopped state.
        if (_recognitionSession != null && !(_recognitionSession.getCurrentState() instanceof GetPermissions) ) {
            _logger.debug("abortRecognitionSession");
            abortRecognitionSession();
        }
    }

    public void startRecognitionSession()
    {
        //Get VV Params
        P params = getParams();
        View view = getView();

        //Setup face layout (mode 2 is face)
        _faceVisibility = params.usesMode(2) ? View.VISIBLE : View.GONE;

        _cameraView = view.findViewById(R.id.camera_view);
        _cameraView.setVisibility(_faceVisibility);
        _overlay = view.findViewById(R.id.overlay);

        // The result action comes from the params' broadcast name, and the params themselves ride
        // along as an extra.
        _resultIntent = new Intent();
        _resultIntent.setAction(params.getBroadcastName());
        _resultIntent.putExtra(SmmaParams.FIELD_NAME, params);

        try
        {
            _logger.debug("{}: {}", params.getClass().getSimpleName(), params);

            // The session must exist before the steps below attach its result, add listeners,
            // broadcast it and start it.
            _recognitionSession = makeRecognitionSession(params);

            // This is the session's current result; onRecognitionSessionFinished puts it again
            // through updateResultIntent.
            _resultIntent.putExtra(RecognizerSessionResult.FIELD_NAME, _recognitionSession.getSessionResult());


            _recognitionSession.addListener(this);
            _recognitionSession.addStateListener(this);

            // The overlay and the host activity receive session and state events only when they
            // implement the matching listener interfaces.
            if(_overlay instanceof RecognizerSession.RecognitionSessionListener)
                _recognitionSession.addListener((RecognizerSession.RecognitionSessionListener) _overlay);

            if(_overlay instanceof RecognizerSession.RecognitionStateListener)
                _recognitionSession.addStateListener((RecognizerSession.RecognitionStateListener) _overlay);

            if (this.getActivity() instanceof RecognizerSession.RecognitionSessionListener) {
                _recognitionSession.addListener((RecognizerSession.RecognitionSessionListener) this.getActivity());
            }
            if (this.getActivity() instanceof RecognizerSession.RecognitionStateListener) {
                _recognitionSession.addStateListener((RecognizerSession.RecognitionStateListener) this.getActivity());
            }

            // Sent before start, so receivers get the session before it runs.
            sendInitBroadcast(params);
			
            _recognitionSession.start();
        }
        catch (Exception e)
        {
			_logger.error("{}", e);
			
            // Only an exact "no users enrolled" message maps to NoEnrollments, which the base rule
            // finishes on. Any other failure, including a null message, becomes Error, which shows
            // the error dialog.
            if (e.getMessage() != null && e.getMessage().equals("no users enrolled")) {
                onRecognitionSessionFinished(ExitReason.NoEnrollments, null);
            }
            else {
                onRecognitionSessionFinished(ExitReason.Error, null);
            }
        }
    }

    public void abortRecognitionSession()
    {
        // The field is kept after abort; onResume then starts a new session once the old one
        // reports Stopped.
        if(_recognitionSession != null)
            _recognitionSession.abort();
    }

    public void timeoutRecognitionSession()
    {
        if(_recognitionSession != null) {
            // The field is cleared, so the next onResume builds a new session.
            _recognitionSession.onTimeout();
            _recognitionSession = null;
        }
    }

    /**
     * Returns the first asset whose last path segment starts with "voice-". For example,
     * "models/voice-en.bin" splits into "models" and "voice-en.bin", and that second part matches.
     * If no asset matches, it returns "".
     */
    protected static String getVoiceModelAsset(SmmaParams params)
    {
        for(String asset : params.getModelAssets())
        {
            String []parts = asset.split(File.separator);
            if(parts[parts.length-1].startsWith("voice-"))
                return asset;
        }

        return "";
    }

    @Override
    public void onRecognitionSessionFinished(ExitReason reason, T recognizer)
    {
        _logger.debug("onRecognitionSessionFinished {} {}", reason, recognizer);

        // With the base rule, Completed gives RESULT_OK and every other reason gives
        // RESULT_CANCELED.
        _resultCode = makeResultCode(reason, recognizer);

        // the session may be missing if it failed to be created
        if (_recognitionSession != null)
            updateResultIntent(_resultIntent, _recognitionSession.getSessionResult());

        // exit the activity and notify the objects which started us.
        if (isFinishableExitReason(reason))
        {
            _logger.debug("finishable exit reason");

            sendBroadcast();
            finish();
        }
        else
        {
            _logger.debug("showing error dialog");

            // Cancel and the negative button both broadcast the result and finish. Retry instead
            // marks the intent with "retry", broadcasts it, and starts a new session in the same
            // fragment without finishing; that start replaces the intent, so the flag goes out
            // only once.
            AlertDialog.Builder builder = new RecognizerFragmentErrorDialog(getActivity(), getParams(), reason).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    _logger.debug("onCancel");
                    sendBroadcast();
                    finish();
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    _logger.debug("onClick (negative)");
                    sendBroadcast();
                    finish();
                }
            }).setPositiveButton(R.string.dialog_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    _logger.debug("onClick (positive)");
                    _resultIntent.putExtra("retry", true);
                    sendBroadcast();
                    startRecognitionSession();
                }
            });

            // Only a permissions failure adds a button that opens this app's system settings
            // before finishing.
            if(reason == ExitReason.Perms)
            {
                builder.setNeutralButton(R.string.app_settings, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                        sendBroadcast();
                        finish();
                    }
                });
            }

            // Kept so onPause can cancel the dialog and showMediaUnavailableDialog can tell that
            // one is already showing.
            _errorDialog = builder.show();
        }
    }


    public void finish()
    {
        // The fields are cleared after the base finish, so later clicks, callbacks and onResume
        // see no session and build fresh state.
        super.finish();

        _overlay = null;
        _cameraView = null;
        _recognitionSession = null;
        _resultIntent = new Intent();
    }

    protected void sendInitBroadcast(SmmaParams params)
    {
        _logger.debug("sending init broadcast");
        Intent initIntent = new Intent(params.getInitBroadcastName());
        // The session goes into the intent through DataCache rather than as a plain extra.
        DataCache.putIntentExtra(initIntent, "session", _recognitionSession);
        // LocalBroadcastManager.sendBroadcastSync runs every matching receiver before it returns.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(initIntent);
    }

    protected void sendBroadcast()
    {
        _logger.debug("sending broadcast");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(_resultIntent);
    }

    protected boolean isFinishableExitReason(ExitReason reason)
    {
        // Every reason except Perms and Error ends the fragment directly; subclasses may narrow
        // this.
        return reason != ExitReason.Perms && reason != ExitReason.Error;
    }

    public int makeResultCode(ExitReason reason, T recognizer)
    {
        return reason == ExitReason.Completed ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /**
     * Overwrites the result extra that was set when the session started.
     */
    public void updateResultIntent(Intent intent, RecognizerSessionResult result)
    {
        intent.putExtra(RecognizerSessionResult.FIELD_NAME, result);
    }

    protected void openAppSettings()
    {
        Context context = getContext();

        try{
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package:<name>" URI makes the application details screen open for this app. If no
            // activity handles the request, the exception message is shown in a dialog instead.
            Uri uri = Uri.parse("package:"+context.getPackageName());
            intent.setData(uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.bad_error_title))
                    .setMessage(ex.getLocalizedMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void onFaceUnavailable()
    {
        showMediaUnavailableDialog(R.string.camera_error);
    }

    @Override
    public void onVoiceUnavailable()
    {
        showMediaUnavailableDialog(R.string.audio_record_error);
    }

    @Override
    public void onRegeneration() {
        // The dialog work is posted to the activity's UI thread, so getActivity() must be non-null
        // when this is called.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _regenerationDlg = new ProgressDialog(getActivity(), R.style.VVDialogStyle);

                // ProgressDialog.show creates and shows an indeterminate dialog. The session start
                // dismisses it, and onPause cancels it.
                _regenerationDlg = ProgressDialog.show(getActivity(),
                        getString(R.string.autoregeneration_title),
                        getString(R.string.autoregeneration_msg),
                        true);
            }
        });
    }

    /**
     * Empty default; subclasses override the state callbacks they use, as AuthFragment does for
     * face state.
     */
    @Override
    public void onVoiceStateUpdated(VoiceRecognizerState state)
    {

    }

    @Override
    public void onFaceStateUpdated(FaceRecognizerState state) {

    }

    protected void showMediaUnavailableDialog(int mediaError)
    {
        //dont show a second dialog if one is visible
        if(_errorDialog != null && _errorDialog.isShowing())
        {
            // A second media failure reuses the open dialog and switches to the combined message.
            // For example, if the camera fails and then audio fails, the dialog shows
            // camera_audio_error.
            _errorDialog.setMessage(getString(R.string.camera_audio_error));
            return;
        }

        //create a new dialog
        _errorDialog = new AlertDialog.Builder(getActivity(), R.style.VVDialogStyle)
                .setTitle(R.string.bad_error_title)
                .setMessage(mediaError)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog cannot be cancelled, so OK is the only way out. Under the
                        // base rule MediaUnavailable is finishable, so the fragment then finishes.
                        // A session that timed out or finished meanwhile is gone: nothing to abort.
                        if (_recognitionSession != null)
                            _recognitionSession.abort(ExitReason.MediaUnavailable);
                    }
                })
                .create();

        _errorDialog.show();
    }

    @Override
    public void onRecognitionSessionInit(P params) {
        
    }

    @Override
    public void onRecognitionSessionStarted(P params, T recognizer)
    {
        // stop any regeneration dialogs.
        if(_regenerationDlg != null)
        {
            _regenerationDlg.dismiss();
            _regenerationDlg = null;
        }
    }

    @Override
    public void onRecognitionSessionLoaded(P params, T recognizer) {

    }

    @Override
    public void onRecognitionSessionPaused() {

    }
    
}
