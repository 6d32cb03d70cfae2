/*
 * Wraps the camera capture engine for both face controllers and caches what its callbacks deliver.
 * The constructor reads the liveness and payload settings once from the owning controller.
 * startCameraPreview then builds and opens the camera with those settings, and startCapture begins
 * capture. The callbacks store the latest face result, photo and capture data, which the
 * controller reads afterwards through the getters; stopCapture releases the camera.
 */
package com.qualevik.sdk.faceauthenticator.controller.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;

import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.capture.CameraController;
import com.qualevik.sdk.face.capture.FaceDetectionListener;
import com.qualevik.sdk.face.capture.Liveness;
import com.qualevik.sdk.face.capture.PhotoListener;
import com.qualevik.sdk.face.capture.Quality;
import com.qualevik.sdk.faceauthenticator.FaceExtensions;

public class FaceCameraHelper {

    /**
     * The owning controller, used both as the source of extension settings and to start its own
     * capture alongside the camera.
     */
    private final CaptureControllerProtocol controller;
    private Bitmap photo;
    private CameraController cameraController;
    private byte[] captureData;
    private Result result;
    private boolean injectionPayloadRequired;
    private boolean ifpRequired;
    private boolean blinkDetectionEnabled;
    private boolean clientPassiveLiveness;

    FaceCameraHelper(CaptureControllerProtocol controller) {
        this.controller = controller;
        // Settings are read only here, so extension changes made after construction are not seen.
        this.loadConfig();
    }

    private void loadPassiveLivenessConfig() {
        String livenessType = controller.getExtension(FaceExtensions.FACE_LIVENESS_PASSIVE_TYPE, null);
        // Only "client", in any letter case, turns passive liveness on; null or any other value
        // turns it off.
        if (livenessType != null && livenessType.equalsIgnoreCase("client")) {
            clientPassiveLiveness = true;
        } else {
            clientPassiveLiveness = false;
        }
    }


    private void loadConfig() {
        // IFP submission defaults to on, and the injection payload requirement defaults to off.
        ifpRequired = controller.getBooleanExtension(FaceExtensions.FACE_LIVENESS_IFP, true);
        injectionPayloadRequired = controller.getBooleanExtension(FaceExtensions.REQUIRE_INJECTION_DETECTION_PAYLOAD, false);
        loadActiveLivenessConfig();
        loadPassiveLivenessConfig();
    }

    public void startCameraPreview(Context context, LifecycleOwner lifecycleOwner
            , PreviewView previewView, Bundle parameters, final FaceDetectionListener faceDetectionListener
            , final PhotoListener photoListener) {
        final CameraController.Builder builder = new CameraController.Builder(context, lifecycleOwner);
        builder.setPreviewView(previewView);
        builder.setParameters(parameters);
        builder.setFaceDetectionListener(faceResult -> {
            // Keeps a copy of the latest detection, so getResult does not hand out the callback's
            // own object.
            result = faceResult.deepCopy();
            faceDetectionListener.faceDetection(faceResult);
        });
        builder.setPhotoListener(photo -> {
            Log.d("FaceCaptureProtocol", "PhotoListener: ");
            FaceCameraHelper.this.photo = photo;
        });

        // Capture completion stores the capture data and passes the most recently stored photo to
        // the screen; that photo is null if no photo callback came first.
        builder.setCaptureCompleteListener(captureData -> {
            Log.d("FaceCaptureProtocol", "CaptureCompleteListener: ");
            FaceCameraHelper.this.captureData = captureData;
            photoListener.photo(photo);
        });

        if (clientPassiveLiveness) {
            builder.setPassiveLiveness(Liveness.V1);
        }

        // Medical mask and device upright checks are always on, while blink detection and passive
        // liveness follow the loaded settings.
        builder.setMedicalMaskDetection(true);
        builder.setDeviceUprightDetection(true);
        if (blinkDetectionEnabled) {
            builder.setBlinkDetection(true);
        }
        builder.setCaptureQuality(Quality.Low);
        String license = controller.getExtension(FaceExtensions.FACE_LICENSE, null);
        if (license != null) {
            builder.setLicense(license);
        }

        // Builds, opens and starts the preview in that order; cameraController exists only from
        // here on, and startCapture relies on it.
        cameraController = builder.build();
        cameraController.openCamera();
        cameraController.startPreview();
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public byte[] getCaptureData() {
        return captureData;
    }

    public Result getResult() {
        return result;
    }

    public Boolean isInjectionPayloadRequired() {
        return injectionPayloadRequired;
    }

    public Boolean isIfpRequired() { return ifpRequired; }

    public void startCapture() {
        cameraController.startCapture();
        controller.startCapture();
    }

    public void stopCapture() {
        // Does nothing if the preview was never started; otherwise it stops preview and capture
        // before closing the camera.
        if (cameraController != null) {
            cameraController.stopPreview();
            cameraController.stopCapture();
            cameraController.closeCamera();
            cameraController.close();
        }
    }

    private void loadActiveLivenessConfig() {

        String livenessType = controller.getExtension(FaceExtensions.FACE_LIVENESS_ACTIVE_TYPE, null);
        // Only "blink", in any letter case, enables blink detection.
        if (livenessType != null && livenessType.equalsIgnoreCase("blink")) {
            blinkDetectionEnabled = true;
        } else {
            blinkDetectionEnabled = false;
        }
    }
}
