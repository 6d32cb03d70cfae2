/*
 * Capture controller that enrolls and verifies the face on the device. initialize creates a
 * FaceCameraHelper that owns the camera, and startCamera stores the completion listener and starts
 * the preview. After a photo is captured, the screen calls register in enrol mode or authenticate
 * in verify mode. Both create the face engine lazily from the license extension, reuse it on later
 * calls, and report to their listener before completing or failing the capture through the base
 * controller.
 */
package com.qualevik.sdk.faceauthenticator.controller.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.BaseClientCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.ClientLockingProtocol;
import com.qualevik.sdk.authenticator.controller.ControllerConfiguration;
import com.qualevik.sdk.authenticator.exception.ControllerInitializationException;
import com.qualevik.sdk.authenticator.util.SharedPreference;
import com.qualevik.sdk.face.DaonFace;
import com.qualevik.sdk.face.RecognitionResult;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.face.capture.FaceDetectionListener;
import com.qualevik.sdk.face.capture.PhotoListener;
import com.qualevik.sdk.faceauthenticator.FaceErrorCodes;
import com.qualevik.sdk.faceauthenticator.FaceExtensions;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FaceClientCaptureController extends BaseClientCaptureController implements FaceControllerProtocol {

    private FaceCameraHelper helper;
    private DaonFace daonFace;

    @Override
    protected String getCounterStorageId() {
        // The same preference key that the authenticator clears on deregister and reset.
        return "PREFS_DAON_FaceAuthCounter";
    }

    /**
     * Get the registration result.
     * @param listener listener to receive registration result
     */
    @Override
    public void register(RegistrationListener listener) {
        // Calling the operation that does not match the configured mode throws, instead of
        // reporting through the listener.
        if (getAuthenticationMode() != ControllerConfiguration.AuthenticationMode.ENROL) {
            throw new IllegalStateException("The controller is not in enrol mode");
        }

        Bitmap image = helper.getPhoto();
        try {
            // Created on first use and then kept. A creation failure is reported as
            // FACE_ENROLL_FAILED with no result, and a later call tries again because the field
            // stays null.
            if (daonFace == null) {
                daonFace = createDaonFace();
            }
        } catch (Exception e) {
            listener.onRegistrationResult(FaceErrorCodes.FACE_ENROLL_FAILED, null
                    , new YUV(image));
            return;
        }

        // On success the enrolled flag is stored, failed attempts are reset, and the listener gets
        // 0 with the last detection result before the capture completes.
        if (daonFace.enroll(image).isEnrolled()) {
            SharedPreference.instance().putBoolean(getContext(), "PREFS_DAON_FaceIsEnrolled", true);
            resetRegistrationAttempts();
            listener.onRegistrationResult(0, helper.getResult(), new YUV(image));
            completeCapture(getCaptureCompleteListener());
        } else {
            // A failed enrolment counts an attempt and reports FACE_ENROLL_FAILED, but does not
            // complete the capture.
            notifyFailedRegistrationAttempt();
            listener.onRegistrationResult(FaceErrorCodes.FACE_ENROLL_FAILED, helper.getResult()
                    , new YUV(image));
        }
    }

    /**
     * Get the authentication result.
     * @param listener listener to receive authentication result
     */
    @Override
    public void authenticate(AuthenticationListener listener) {

        if (getAuthenticationMode() != ControllerConfiguration.AuthenticationMode.VERIFY) {
            throw new IllegalStateException("The controller is not in verify mode");
        }

        final ClientLockingProtocol.LockInfo lockInfo = getLockInfo();
        // Any lock state other than UNLOCKED stops here, before the engine runs; this listener is
        // not called, and the locked state goes to the capture complete listener.
        if (lockInfo.getState() != Authenticator.Lock.UNLOCKED) {
            notifyListenerThatAuthenticatorIsLocked(lockInfo, getCaptureCompleteListener());
            return;
        }

        try {
            if (daonFace == null) {
                daonFace = createDaonFace();
            }
        } catch (Exception e) {
            listener.onAuthenticationResult(FaceErrorCodes.FACE_VERIFY_FAILED, null
                    , new YUV(helper.getPhoto()));
            return;
        }

        RecognitionResult result = daonFace.recognize(helper.getPhoto());

        // The score is added to the response extensions before the threshold test, so it is
        // present on both success and failure.
        getResponseExtensions().putFloat(FaceExtensions.INFO_FACE_RECOGNITION_SCORE, result.getScore());
        final float recognitionThreshold = getFloatExtension(FaceExtensions.FACE_RECOGNITION_THRESHOLD, 0.7670277F);
        // The comparison is strictly greater than: with the default 0.7670277, a score of 0.8
        // passes and a score exactly equal to the threshold fails.
        if (result.getScore() > recognitionThreshold) {
            listener.onAuthenticationResult(0, result, new YUV(helper.getPhoto()));
            completeCapture(getCaptureCompleteListener());
        } else {
            // The listener receives 2010, while the failed attempt reported to the base controller
            // carries FACE_VERIFY_FAILED, the score and the engine's message.
            listener.onAuthenticationResult(2010, result, new YUV(helper.getPhoto()));
            Bundle data = new Bundle();
            data.putInt("errorCode", FaceErrorCodes.FACE_VERIFY_FAILED);
            data.putDouble("score", result.getScore());
            onAttemptFailed(data, new AuthenticatorError(FaceErrorCodes.FACE_VERIFY_FAILED, result.getMessage()), getCaptureCompleteListener());
        }
    }

    /**
     * Passes the license extension text to the engine as a stream when it is set; otherwise the
     * engine is built without a license.
     */
    private DaonFace createDaonFace() throws Exception {
        DaonFace daonFace;
        String license = getExtension(FaceExtensions.FACE_LICENSE, null);
        if (license != null) {
            InputStream licenseStream = new ByteArrayInputStream(license.getBytes());
            daonFace = new DaonFace(getContext(), 16, licenseStream);
        } else {
            daonFace = new DaonFace(getContext(), 16);
        }
        return daonFace;
    }

    @Override
    public void initialize(Context context, Bundle parameters) {
        super.initialize(context, parameters);
        helper = new FaceCameraHelper(this);
    }

    @Override
    public void startFaceCapture() {
        helper.startCapture();
    }

    @Override
    public void stopFaceCapture() {
        helper.stopCapture();
    }

    @Override
    public void startCamera(Context context, LifecycleOwner lifecycleOwner, PreviewView previewView
            , Bundle parameters, FaceDetectionListener faceDetectionListener, PhotoListener photoListener
            , CaptureCompleteListener captureCompleteListener) throws ControllerInitializationException {
        setCaptureCompleteListener(captureCompleteListener);
        helper.startCameraPreview(context, lifecycleOwner, previewView
            , parameters, faceDetectionListener, photoListener);
    }
}
