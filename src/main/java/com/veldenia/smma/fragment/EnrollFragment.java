/*
 * Enrollment screen built on RecognizerFragment, using the fragment_enroll layout and a session
 * made by EnrollParams. When the session reports that it is saving, the camera and overlay are
 * hidden and an indeterminate progress dialog is shown; that dialog is dismissed on pause. Only
 * Completed and Aborted count as finishing exits, so every other reason leads to the base class's
 * error dialog.
 */
package com.veldenia.smma.fragment;

import android.app.ProgressDialog;
import android.view.View;

import com.veldenia.smma.MultiEnroller;
import com.veldenia.smma.param.EnrollParams;
import com.veldenia.smma.session.EnrollListener;
import com.veldenia.smma.session.EnrollSession;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;
import com.veldenia.vvutils.R;

public class EnrollFragment extends RecognizerFragment<MultiEnroller, EnrollParams> implements EnrollListener
{
    ProgressDialog _saveDlg;

    public static EnrollFragment newInstance(EnrollParams params)
    {
        return (EnrollFragment) setArguments(new EnrollFragment(), params);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected RecognizerSession makeRecognitionSession(EnrollParams params)
    {
        return params.makeRecognitionSession(_cameraView);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_enroll;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Clearing the reference after dismissing avoids a second dismiss on a later pause.
        if(_saveDlg != null)
        {
            _saveDlg.dismiss();
            _saveDlg = null;
        }
    }

    /**
     * This is narrower than the base rule, which finishes on everything except Perms and Error.
     * Here, for example, MediaUnavailable or NoEnrollments also lead to the retry dialog.
     */
    protected boolean isFinishableExitReason(ExitReason reason)
    {
        return reason == ExitReason.Completed || reason == ExitReason.Aborted;
    }

    public void onSavingEnrollment(EnrollSession recognitionSession)
    {
        // The views are hidden, not removed. startRecognitionSession resets the camera view's
        // visibility on the next run, but not the overlay's.
        _cameraView.setVisibility(View.INVISIBLE);
        _overlay.setVisibility(View.INVISIBLE);

        _saveDlg = new ProgressDialog(getActivity(), R.style.VVDialogStyle);
        _saveDlg.setTitle(getString(R.string.enroller_activity_title));
        _saveDlg.setMessage(getString(R.string.enroll_saving_msg));
        _saveDlg.setIndeterminate(true);
        _saveDlg.show();
    }
}
