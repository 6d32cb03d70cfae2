/*
 * Runs a face authentication screen on top of BaseFaceFragment, binding this layout's views into
 * the inherited fields infoText, previewView, takePhotoButton and doneButton, and supplying
 * translated tip strings and message ids to the base class. When the base delivers a photo, both
 * buttons are hidden and authenticate() is posted to run 3000 ms later through a lazily created
 * Handler, and onDestroyView cancels that post. authenticate() vibrates, shows an in-progress
 * message, calls onAuthenticateWait(true), and asks getController() to authenticate, logging only
 * the result. Each face detection result switches the overlay drawn above the camera preview
 * between type 1, when a face is tracked, and type 2.
 */
package com.belnevio.daon.customUI.face;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentActivity;

import com.qualevik.sdk.face.Result;
import com.belnevio.daon.DaonTranslation;
import com.belnevio.daon.R;

public class AuthenticateFaceFragment extends BaseFaceFragment {

    private static final String TAG = "AuthenticateFaceFragment";

    /**
     * Created in onViewCreated only when an activity is attached; faceDetection reads it on every
     * detection result.
     */
    private OverlayView overlay;

    /**
     * Created on the first photo and reused afterwards, so onDestroyView can cancel every delayed
     * authenticate call through this one handler.
     */
    private Handler authenticateHandler;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daon_authenticate_face_liveness, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        infoText = view.findViewById(R.id.infoText);

        previewView = view.findViewById(R.id.previewView);

        // The layout's retake button is stored as the inherited takePhotoButton, so a tap retakes
        // the photo instead of taking a first one.
        takePhotoButton = view.findViewById(R.id.retakePhotoButton);
        takePhotoButton.setOnClickListener(v -> retakePhoto());

        doneButton = view.findViewById(R.id.doneButton);
        // The done button is relabelled as the authenticate action, and a tap runs the same
        // authenticate() that photo() schedules after its delay.
        doneButton.setText(R.string.authenticate_text);
        doneButton.setOnClickListener(v -> authenticate());

        TextView headerTitle = view.findViewById(R.id.ados_face_header_title);
        headerTitle.setText(DaonTranslation.getInstance().getString("iam.selfie.verification.capture.title"));

        TextView headerSubtitle = view.findViewById(R.id.ados_face_header_subtitle);
        headerSubtitle.setText(DaonTranslation.getInstance().getString("iam.selfie.verification.capture.subtitle"));

        // The first tip shown is the same translated angle text that getAdjustDeviceAngleMessage
        // returns.
        showTipsMessage(DaonTranslation.getInstance().getString("iam.liveness.tips.angle"));

        View backButton = view.findViewById(R.id.ados_face_header_back_button);
        backButton.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();

            if(activity != null){
                activity.onBackPressed();
            }
        });

        if(getActivity() != null){
            // The preview container is looked up in the hosting activity rather than in this
            // fragment's view; a full-size FrameLayout holding the overlay is added to it, and the
            // container is then made visible.
            ViewGroup viewGroup = getActivity().findViewById(R.id.previewLayout);

            FrameLayout frameLayout = new FrameLayout(getActivity());
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

            overlay = new OverlayView(getActivity());
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            overlay.setLayoutParams(params);

            frameLayout.addView(overlay);
            viewGroup.addView(frameLayout);
            viewGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void photo(Bitmap bitmap) {
        super.photo(bitmap);

        if(getActivity() != null){
            doneButton.setVisibility(View.GONE);
            takePhotoButton.setVisibility(View.GONE);

            // After a photo, both buttons are hidden and authentication starts without a tap, 3000
            // ms later, on the current thread's looper, unless the screen has gone by then.
            if (authenticateHandler == null) {
                authenticateHandler = new Handler();
            }
            authenticateHandler.postDelayed(this::authenticate, 3000);
        }
    }

    @Override
    public void onDestroyView() {
        if (authenticateHandler != null) {
            // A null token removes every pending callback and message, so a queued authenticate()
            // cannot run after the view is gone.
            authenticateHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public String getAdjustDeviceAngleMessage() {
        return DaonTranslation.getInstance().getString("iam.liveness.tips.angle");
    }

    @Override
    public String getMedicalMaskMessage() {
        return DaonTranslation.getInstance().getString("identityx_error_812_title");
    }

    @Override
    public String getCenterFaceMessage() {
        return DaonTranslation.getInstance().getString("iam.liveness.tips.centerFace");
    }

    @Override
    public String getMoveCloserMessage() {
        return DaonTranslation.getInstance().getString("iam.liveness.tips.moveCloser");
    }

    @Override
    public String getImproveLightingMessage() {
        // The lighting and low-quality tips return an empty string instead of a translated text.
        return "";
    }

    @Override
    public String getLowQualityImageMessage() {
        return "";
    }

    @Override
    public String getTooCloseMessage() {
        return DaonTranslation.getInstance().getString("iam.liveness.tips.tooClose");
    }

    @Override
    public String getHoldStillMessage() {
        return DaonTranslation.getInstance().getString("iam.liveness.tips.holdStill");
    }

    @Override
    protected void onRecapture() {
        // A recapture request hides the info message and then resets the capture through
        // retakePhoto().
        Log.d(TAG, "onRecapture: ");
        hideInfo();
        retakePhoto();
    }

    @Override
    protected int getCaptureFailedMessageId() {
        return R.string.face_verify_failed;
    }

    @Override
    protected int getCaptureSuccessMessageId() {
        return R.string.face_verify_complete;
    }

    @Override
    protected int getCaptureWarningMessageId() {
        return R.string.face_verify_warning;
    }

    private void authenticate() {
        Log.d(TAG, "authenticate: ");
        vibrate();
        reportAuthenticationInProgress();
        onAuthenticateWait(true);
        // The result callback only writes the authentication result to the log; the result and yuv
        // arguments go unused here.
        getController().authenticate((authenticationResult, result, yuv) -> Log.d(TAG, "onAuthenticationResult: " + authenticationResult));
    }

    private void reportAuthenticationInProgress() {
        // Reuses the base showMessage with the verify string; the true flag is passed through as
        // the base class defines it.
        showMessage(R.string.face_verify, true);
    }

    @Override
    protected String getLivenessMessage(Result result) {
        //Disable default liveness message
        return "";
    }

    private void showTipsMessage(String message) {
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(message);
    }

    @Override
    public void faceDetection(Result result) {
        super.faceDetection(result);

        // Overlay type 1 is used while a face is being tracked, and type 2 in every other case.
        overlay.setOverlayType(result.isTrackingFace()? 1: 2);
    }
}
