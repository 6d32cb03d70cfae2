package com.qualevik.sdk.faceauthenticator.authenticator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.DynamicAuthenticator;
import com.qualevik.sdk.authenticator.authenticator.AbstractAuthenticator;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.util.SharedPreference;
import com.qualevik.sdk.crypto.SecureStorage;
import com.qualevik.sdk.face.DaonFace;
import com.qualevik.sdk.faceauthenticator.R;
import com.qualevik.sdk.faceauthenticator.controller.impl.FaceAdosCaptureController;
import com.qualevik.sdk.faceauthenticator.controller.impl.FaceClientCaptureController;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Face implementation of the Authenticator SDK {@link DynamicAuthenticator} interface.
 * <br><br> {@sdk.internal}
 */
public class FaceAuthenticator extends AbstractAuthenticator implements DynamicAuthenticator {

    /**
     * Checks by reflection whether the face SDK class is on the classpath and its native library
     * loads; returns false when that module is not bundled.
     */
    private boolean isDaonFaceSdkPresent() {
        try {
            Class.forName("com.qualevik.face.authentication.DaonFaceV3");
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * True as soon as one front-facing camera is found; false when the device reports zero
     * cameras.
     */
    public boolean hasFrontCamera() {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Look for a front-facing camera
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    /** The AAID of the face authenticator, as the server's face extensions name it. */
    @Override
    public String getAaid() {
        return "D409#8201";
    }

    /** USER_VERIFY_FACEPRINT. */
    @Override
    public long getUserVerification() {
        return 0x10;
    }

    @Override
    public int getVersionCode() {
        return 5;
    }

    @Override
    public String getVersionName() {
        return "1.1.0.0";
    }

    /**
     * Enrolled data is wiped only when resetEnrolment is set, but the authentication counter is
     * always cleared. The registration counter is kept here, unlike in reset().
     */
    @Override
    public boolean deregister(String userId, String reason, boolean resetEnrolment) throws Exception {
        if (resetEnrolment) {
            removeEnrolledData();
        }
        // Key must match FaceClientCaptureController.getCounterStorageId().
        SharedPreference.instance().remove(getContext(), "PREFS_DAON_FaceAuthCounter");
        return super.deregister(userId, reason, resetEnrolment);
    }

    @Override
    protected Class<?> getDefaultController() {
        // Default to the client face controller
        return FaceClientCaptureController.class;
    }

    @Override
    protected Class<?> getAdosController() {
        return FaceAdosCaptureController.class;
    }

    /**
     * Get the description
     * @return The description
     */
    @Override
    public String getDescription() {
        return "Acme Face Authenticator";
    }

    @Override
    protected String[] getEncryptedFilenames() {
        // No encrypted files
        return new String[0];
    }

    /**
     * Get the factor
     * @return The factor
     */
    @Override
    public Authenticator.Factor getFactor() {
        return Authenticator.Factor.FACE;
    }

    /**
     * Get the face authenticator ID
     * @return The face authenticator ID
     */
    @Override
    public String getID() {
        // Also used as the enrolment storage namespace in removeEnrolledData, so changing it
        // leaves existing stored data unreachable.
        return "98714ed6-e112-4a76-aee7-c979357feebh";
    }

    /**
     * Get the icon
     * @return The icon to use in the GUI
     */
    @Override
    public Bitmap getIcon() {
        return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_authenticator_face);
    }

    /**
     * Get the name
     * @return The name
     */
    @Override
    public String getName() {
        return "Acme Face";
    }

    /**
     * Get the protection
     * @return The protection provided by this authenticator
     */
    @Override
    public Authenticator.Protection getProtection() {
        return Authenticator.Protection.SOFTWARE;
    }

    /**
     * This method should be called directly after the class has been instantiated.
     * It sets up the necessary helper classes and loads the custom settings specific for this authenticator.
     * @param context the Context
     * @param params the custom parameters as set by the application
     * @param factory the fragment factory for getting the fragment class for each state
     * @return A boolean indicating if the initialization was successful
     */
    @Override
    public boolean initialize(Context context, Bundle params, CaptureFragmentFactory factory) throws Exception {
        // Delegates to the overload with the arguments reordered; always reports true, so failures
        // surface only as exceptions.
        this.initialize(context, factory, params);
        return true;
    }

    /**
     * Is this authenticator enrolled
     * @return True if this authenticator is enrolled, false otherwise.
     */
    @Override
    protected boolean isEnrolled() throws Exception {
        DaonFace daonFace;
        // Reads the license from the init parameters, while the controllers read the "license"
        // extension. The same construction is repeated in removeEnrolledData; keep the two in
        // step.
        String dli = getInitParams().getString("com.qualevik.sdk.license", null);
        if (dli != null) {
            InputStream licenseStream = new ByteArrayInputStream(dli.getBytes());
            daonFace = new DaonFace(getContext(), 28, licenseStream);
        } else {
            daonFace = new DaonFace(getContext(), 28);
        }
        return daonFace.isEnrolled();
    }

    /**
     * Whether or not this authenticator is supported/available
     * @return True if this authenticator is supported/available
     */
    @Override
    public boolean isSupported() {
        // Check for a front camera
        return hasFrontCamera() && isDaonFaceSdkPresent();
    }

    /**
     * Enrolled data is removed only after the base re-enrolment succeeds, so a failed attempt
     * keeps the existing template.
     */
    @Override
    public boolean reenroll(String userName) throws Exception {
        boolean success = super.reenroll(userName);
        if (success) {
            removeEnrolledData();
        }
        return success;
    }

    /**
     * Remove the enrolled data when the user deregisters this authenticator
     */
    @Override
    protected void removeEnrolledData() {
        // Clears both secure-storage entries, then the DaonFace store. Checked exceptions are
        // rethrown unchecked because this override declares none.
        try {
            SecureStorage ss = StorageUtils.getEnrolmentStorage(getContext(), getID()).getSecureStorage();
            ss.remove("daon.face.enrollment.image");
            ss.remove("daon.face.template");
            DaonFace daonFace;
            String dli = getInitParams().getString("com.qualevik.sdk.license", null);
            if (dli != null) {
                InputStream licenseStream = new ByteArrayInputStream(dli.getBytes());
                daonFace = new DaonFace(getContext(), 28, licenseStream);
            } else {
                daonFace = new DaonFace(getContext(), 28);
            }
            daonFace.clear();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears both the authentication and the registration counters, unlike deregister.
     */
    @Override
    public void reset() throws Exception {
        super.reset();
        removeEnrolledData();
        SharedPreference.instance().remove(getContext(), "PREFS_DAON_FaceAuthCounter");
        SharedPreference.instance().remove(getContext(), "PREFS_DAON_FaceRegCounter");
    }
}
