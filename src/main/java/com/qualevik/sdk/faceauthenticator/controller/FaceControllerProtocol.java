/*
 * Defines the contract that both face capture controllers implement. The screen starts the camera
 * with its listeners, then starts capture, and once a photo arrives asks for register or
 * authenticate, which report back through the listener types declared here. Controllers also end
 * the capture through the CaptureCompleteListener given to startCamera.
 */
package com.qualevik.sdk.faceauthenticator.controller;

import android.content.Context;
import android.os.Bundle;

import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;

import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.authenticator.exception.ControllerInitializationException;
import com.qualevik.sdk.face.RecognitionResult;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.face.capture.FaceDetectionListener;
import com.qualevik.sdk.face.capture.PhotoListener;

public interface FaceControllerProtocol extends CaptureControllerProtocol {

    interface RegistrationListener {
        /**
         * A retCode of 0 means success and other values are error codes; result may be null when
         * no engine result exists, and frame wraps the captured photo.
         */
        void onRegistrationResult(int retCode, Result result, YUV frame);
    }

    interface AuthenticationListener {
        void onAuthenticationResult(int retCode, RecognitionResult result
                , YUV frame);
    }

    void register(RegistrationListener listener);

    void authenticate(AuthenticationListener listener);

    void startFaceCapture();

    void stopFaceCapture();

    void startCamera(Context context, LifecycleOwner lifecycleOwner, PreviewView previewView, Bundle parameters
            , final FaceDetectionListener faceDetectionListener, final PhotoListener photoListener
            , final CaptureCompleteListener captureCompleteListener) throws ControllerInitializationException;

}
