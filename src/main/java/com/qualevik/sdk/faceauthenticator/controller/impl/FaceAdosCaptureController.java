/*
 * Capture controller for the server-side path: rather than matching the face on the device, it
 * packages the capture as a JSON payload and hands it to the base controller's completion. A
 * FaceCameraHelper, created in initialize, owns the camera and keeps the latest photo and capture
 * data. startCamera must follow initialize, and register or authenticate run after the helper has
 * a capture. Both operations make the same choice: send the injection detection payload, report
 * FACE_IFP_REQUIRED, or send a compressed image.
 */
package com.qualevik.sdk.faceauthenticator.controller.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;

import com.qualevik.sdk.ados.authenticator.controller.BaseAdosCaptureController;
import com.qualevik.sdk.ados.faceauthenticator.model.FaceData;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.exception.ControllerInitializationException;
import com.qualevik.sdk.crypto.log.LogUtils;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.face.capture.FaceDetectionListener;
import com.qualevik.sdk.face.capture.PhotoListener;
import com.qualevik.sdk.faceauthenticator.FaceErrorCodes;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

public class FaceAdosCaptureController extends BaseAdosCaptureController implements FaceControllerProtocol {

    /**
     * Set by initialize, and every other method dereferences it, so initialize must run first.
     */
    private FaceCameraHelper helper;
    private final Gson gson = new Gson();

    /**
     * Get the registration result.
     * @param listener listener to receive registration result
     */
    @Override
    public void register(RegistrationListener listener) {
        // The liveness.ifp setting, which is true unless configured otherwise, is checked first,
        // so requireInjectionDetectionPayload only matters when it is off. The listener is called
        // only on the error branch; the payload branches go straight to the capture complete
        // listener.
        if (helper.isIfpRequired()) {
            completeCaptureWithData(buildIfpPayload(helper.getCaptureData()), getCaptureCompleteListener());
        } else if (helper.isInjectionPayloadRequired()) {
            // Reached when liveness.ifp is false but the payload is demanded: nothing is sent, and
            // the frame is built from the stored photo.
            LogUtils.INSTANCE.logError(getContext(), "FaceCaptureControllerCommon: Invalid configuration");
            // An injection detection payload is required but none is submitted
            listener.onRegistrationResult(FaceErrorCodes.FACE_IFP_REQUIRED, null
                    , new YUV(helper.getPhoto()));
        } else {
            completeCaptureWithData(buildImagePayload(helper.getPhoto()), getCaptureCompleteListener());
        }
    }

    /**
     * Get the authentication result.
     * @param listener listener to receive authentication result
     */
    @Override
    public void authenticate(AuthenticationListener listener) {
        // Same three-way choice as register, reporting through the authentication listener
        // instead.
        if (helper.isIfpRequired()) {
            completeCaptureWithData(buildIfpPayload(helper.getCaptureData()), getCaptureCompleteListener());
        } else if (helper.isInjectionPayloadRequired()) {
            LogUtils.INSTANCE.logError(getContext(), "FaceCaptureControllerCommon: Invalid configuration");
            // An injection detection payload is required but none is submitted
            listener.onAuthenticationResult(FaceErrorCodes.FACE_IFP_REQUIRED, null
                    , new YUV(helper.getPhoto()));
        } else {
            completeCaptureWithData(buildImagePayload(helper.getPhoto()), getCaptureCompleteListener());
        }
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

        // Stored before the preview starts so that the completion calls in register and
        // authenticate have a listener to use.
        setCaptureCompleteListener(captureCompleteListener);
        helper.startCameraPreview(context, lifecycleOwner, previewView
                , parameters, faceDetectionListener, photoListener);
    }

    /**
     * Builds JSON with formatID "jpeg" or "png" and the compressed photo as unwrapped Base64, then
     * returns the bytes of that JSON.
     */
    private byte[] buildImagePayload(Bitmap photo) {
        String imageFormat = getImageFormat();
        FaceData faceData = new FaceData();
        faceData.formatID = imageFormat;
        byte[] compressed = compressImage(photo, imageFormat);
        faceData.image = Base64.encodeToString(compressed, Base64.NO_WRAP);
        return gson.toJson(faceData).getBytes();
    }


    /**
     * Same JSON shape as the image payload, but formatID is the literal "ifp" and the field called
     * image carries the helper's capture data.
     */
    private byte[] buildIfpPayload(byte[] injectionDetectionPayload) {
        FaceData ifpData = new FaceData();
        ifpData.formatID = "ifp";
        ifpData.image = Base64.encodeToString(injectionDetectionPayload, Base64.NO_WRAP);
        return gson.toJson(ifpData).getBytes();
    }

    private int getImageQuality() {
        // Values outside 0..100 fall back to 100: "1.5" parses as 150 and becomes 100, while "0.8"
        // becomes 80.
        int quality = getIntExtension("image.quality", 100);
        if (quality < 0 || quality > 100) {
            quality = 100;
        }
        return quality;
    }

    private byte[] compressImage(Bitmap photo, String imageFormat) {
        int quality = getImageQuality();
        LogUtils.INSTANCE.logVerbose(getContext(), "Image format: " + imageFormat + ", quality: " + quality);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality is only a hint for JPEG; PNG is lossless and Android ignores the value for it.
        photo.compress(toCompressFormat(imageFormat), quality, baos);
        return baos.toByteArray();
    }

    private Bitmap.CompressFormat toCompressFormat(String imageFormat) {
        if ("png".equals(imageFormat)) {
            return Bitmap.CompressFormat.PNG;
        } else {
            return Bitmap.CompressFormat.JPEG;
        }
    }


    private int getIntExtension(String name, int defaultValue) {
        int result = defaultValue;
        Bundle extensions = getExtensions();
        if (extensions != null) {
            String value = extensions.getString(name);
            if (value != null) {
                try {
                    // Whole numbers are used as given, so "85" gives 85.
                    result = Integer.parseInt(value);
                } catch (Exception e) {
                    // Fractions are taken as a percentage
                    try {
                        // A value such as "0.75" fails integer parsing and becomes 75; the cast
                        // truncates, so "0.755" also gives 75. Text that parses neither way keeps
                        // the default.
                        result = (int) (100 * Float.parseFloat(value));
                    } catch (Exception e2) {
                        // Use default value
                    }
                }
            }
        }
        return result;
    }

    private String getImageFormat() {
        // The check ignores letter case, so "PNG" selects PNG; every other value, typos included,
        // selects JPEG, which matches toCompressFormat.
        String imageFormatExtension = getExtension("image.format", "jpeg").toLowerCase();
        if ("png".equals(imageFormatExtension)) {
            return "png";
        } else {
            return "jpeg";
        }
    }
}
