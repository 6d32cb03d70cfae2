/*
 * Base of the face capture screens. onCreate takes the face controller and the operation's
 * completion listener from the SDK's CaptureActivity. The first onResume starts the camera on
 * previewView, with this fragment as the detection, photo and completion listener, and then starts
 * capture. Each detection result becomes a hint in infoText. Completion shows either the success
 * text or an ErrorPopup, and is then passed on to the operation. Subclasses supply the views, the
 * wording and onRecapture.
 */
package com.belnevio.daon.customUI.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;

import com.belnevio.daon.DaonTranslation;
import com.belnevio.daon.customUI.ErrorPopup;
import com.qualevik.sdk.authenticator.CaptureActivity;
import com.qualevik.sdk.authenticator.controller.BaseClientCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.authenticator.exception.ControllerInitializationException;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.capture.FaceDetectionListener;
import com.qualevik.sdk.face.capture.PhotoListener;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;

/**
 * The face capture screens' base: runs the face controller that the SDK's CaptureActivity holds on
 * the subclass's preview, turns each frame's quality into the subclass's hint, and shows how the
 * capture ended (success, or an ErrorPopup offering a retry) before the SDK's operation goes on.
 */
public abstract class BaseFaceFragment extends Fragment implements QualityMessagesInterface, FaceDetectionListener, PhotoListener {

    protected TextView infoText;
    protected PreviewView previewView;
    protected Button takePhotoButton;
    protected Button doneButton;

    private FaceControllerProtocol controller;
    private CaptureCompleteListener operation;
    private boolean cameraStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read from CaptureActivity's statics at creation; with a null controller,
        // onResume never starts the camera.
        controller = (FaceControllerProtocol) CaptureActivity.getController();
        operation = CaptureActivity.getCaptureCompleteListener();
    }

    protected FaceControllerProtocol getController() {
        return controller;
    }

    /** The camera starts once the subclass has set up its views. */
    @Override
    public void onResume() {
        super.onResume();
        // cameraStarted stops a later resume, after a pause, from starting the camera and capture
        // a second time; nothing here clears it.
        if (cameraStarted || controller == null) {
            return;
        }
        cameraStarted = true;
        try {
            // The subclass must have set previewView by now. The view lifecycle owner ties the
            // camera to the fragment's view, and this fragment serves as both the detection and
            // the photo listener.
            controller.startCamera(requireContext(), getViewLifecycleOwner(), previewView, new Bundle(), this, this, this::onCaptureComplete);
            controller.startFaceCapture();
        } catch (ControllerInitializationException e) {
            // A controller that fails to start shows its message and code in the same popup as a
            // failed capture.
            showError(e.getMessage(), e.getCode());
        }
    }

    private void onCaptureComplete(CaptureCompleteResult result) {
        // On success the success text shows and the buttons are enabled. On a failure with an
        // error the buttons are enabled and the popup opens. A non-success result with no error
        // changes nothing on screen.
        if ("Success".equals(result.getType())) {
            showMessage(getCaptureSuccessMessageId(), false);
        } else if (result.getError() != null) {
            onAuthenticateWait(false);
            showError(result.getError().getMessage(), result.getError().getCode());
        }
        // The operation hears every result, success or not, after the screen has reacted to it.
        if (operation != null) {
            operation.onCaptureComplete(result);
        }
    }

    /** The failure (the warning once locked), with a retry (onRecapture) and a close that leaves the screen. */
    private void showError(String description, int code) {
        // Without a view there is nothing to anchor the popup to, so the error is not shown.
        if (getView() == null) {
            return;
        }
        // LOCKED_CODE picks the warning title and any other code the failed title; the code itself
        // also shows in the popup as text.
        int title = code == BaseClientCaptureController.LOCKED_CODE ? getCaptureWarningMessageId() : getCaptureFailedMessageId();
        new ErrorPopup().showPopupWindow(getString(title), description, String.valueOf(code), getView(),
                DaonTranslation.getInstance().getString(DaonTranslation.KEY_RETRY), DaonTranslation.getInstance().getString("common.cta.close"),
                v -> onRecapture(), v -> requireActivity().onBackPressed());
    }

    @Override
    public void photo(Bitmap bitmap) {
        // A captured photo clears the hint.
        hideInfo();
    }

    /** The first quality the frame lacks, as the subclass words it; a good frame gets the liveness hint. */
    @Override
    public void faceDetection(Result result) {
        Result.QualityResult quality = result.getQualityResult();
        String message;
        // The checks run in this order and the first failing one wins, so a masked face held at an
        // angle gets the mask message, not the angle one. A missing quality result counts as no
        // face.
        if (quality == null || !quality.hasFace()) {
            message = getCenterFaceMessage();
        } else if (quality.hasMask()) {
            message = getMedicalMaskMessage();
        } else if (!result.isDeviceUpright()) {
            message = getAdjustDeviceAngleMessage();
        } else if (!quality.isFaceCentered()) {
            message = getCenterFaceMessage();
        } else if (!quality.hasAcceptableEyeDistance()) {
            message = getMoveCloserMessage();
        } else if (!quality.hasAcceptableQuality()) {
            message = getLowQualityImageMessage();
        } else {
            // Only a frame that passes every check reaches getLivenessMessage, which asks the user
            // to hold still unless a subclass words it otherwise.
            message = getLivenessMessage(result);
        }
        // A null or empty message leaves the previous hint showing.
        if (infoText != null && message != null && !message.isEmpty()) {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(message);
        }
    }

    protected String getLivenessMessage(Result result) {
        return getHoldStillMessage();
    }

    /** Shows the buttons again and captures anew. */
    protected void retakePhoto() {
        hideInfo();
        // Unlike onAuthenticateWait, this step expects both buttons to be set.
        takePhotoButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
        onAuthenticateWait(false);
        // Capture restarts on the camera already running; the camera itself is started only once,
        // in onResume.
        controller.startFaceCapture();
    }

    protected void vibrate() {
        Context context = getContext();
        // Without a context or a vibrator service there is no buzz; otherwise the phone gives one
        // 100 ms pulse at default strength.
        Vibrator vibrator = context == null ? null : context.getSystemService(Vibrator.class);
        if (vibrator != null) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    /** While waiting for the result the buttons do nothing. */
    protected void onAuthenticateWait(boolean waiting) {
        // Both buttons switch together: waiting true disables them and false enables them.
        if (doneButton != null) {
            doneButton.setEnabled(!waiting);
            takePhotoButton.setEnabled(!waiting);
        }
    }

    protected void showMessage(int messageId, boolean waiting) {
        // The text changes only while the fragment has a context; the buttons' state is set either
        // way.
        if (infoText != null && getContext() != null) {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(messageId);
        }
        onAuthenticateWait(waiting);
    }

    protected void hideInfo() {
        if (infoText != null) {
            infoText.setVisibility(View.GONE);
        }
    }

    /**
     * The popup's retry button calls this.
     */
    protected abstract void onRecapture();

    /**
     * These return string resource ids: failed and warning are popup titles, and success is shown
     * in infoText.
     */
    protected abstract int getCaptureFailedMessageId();

    protected abstract int getCaptureSuccessMessageId();

    protected abstract int getCaptureWarningMessageId();
}
