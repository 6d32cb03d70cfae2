/*
 * Robolectric tests run the face authenticator through the FIDO client: discovery and metadata,
 * then enrolment and verification through controllers fed drawn face frames by
 * `FaceFrames.capture`, then the server-side capture controller. Each capture result is appended
 * to `results`, and each callback code to `codes`. Enrolment and verification therefore share
 * state kept outside the controllers, and the tests read it through a new face engine object built
 * on the same context.
 */
package com.qualevik.sdk.faceauthenticator;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;

import com.qualevik.fido.client.sdk.core.FidoSdkFactory;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.authenticator.controller.ControllerConfiguration;
import com.qualevik.sdk.face.FaceFrames;
import com.qualevik.sdk.faceauthenticator.authenticator.FaceAuthenticator;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The face authenticator as the FIDO client creates it, its controllers on camera frames of drawn faces. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceAuthenticatorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<CaptureCompleteResult> results = new ArrayList<>();
    /**
     * These are the codes the callbacks receive, kept apart from the results so a test can show
     * that a step reported no code.
     */
    private final List<Integer> codes = new ArrayList<>();

    /**
     * Returns an authenticator that has already been initialised; a failed initialise stops the
     * test here.
     */
    private FaceAuthenticator authenticator() throws Exception {
        new com.belnevio.example.Host(); // the app's process, with the platform's key store
        FaceAuthenticator face = new FaceAuthenticator();
        assertTrue(face.initialize(context, new Bundle(), null));
        return face;
    }

    /**
     * Extensions are passed as key and value pairs, so an odd number of strings would throw on the
     * missing value; the mode is passed by its enum name.
     */
    private FaceControllerProtocol controller(FaceAuthenticator face, ControllerConfiguration.AuthenticationMode mode, String... extensions) throws Exception {
        Bundle ext = new Bundle();
        for (int i = 0; i < extensions.length; i += 2) ext.putString(extensions[i], extensions[i + 1]);
        Bundle params = new Bundle();
        params.putString(ControllerConfiguration.AUTHENTICATION_MODE, mode.name());
        params.putBundle(ControllerConfiguration.EXTENSIONS, ext);
        return (FaceControllerProtocol) face.createController(context, params);
    }

    /**
     * `person` picks the drawn face; the tests use 0 for the enrolled face and 1 for another one.
     */
    private void capture(FaceControllerProtocol controller, int person) throws Exception {
        assertNotNull("auto-capture took a photo", FaceFrames.capture(context, controller, person, results::add));
    }

    /**
     * Throws if no capture has been reported yet.
     */
    private CaptureCompleteResult last() {
        return results.get(results.size() - 1);
    }

    @Test
    public void fidoClientCreatesTheFaceAuthenticatorWithItsMetadata() throws Exception {
        IFidoSdk fido = FidoSdkFactory.getFidoSdk(context);
        List<String> seen = new ArrayList<>();
        fido.initialise(context, new Bundle(), null, new IUafInitialiseCallback() {
            @Override public void onUafInitialiseComplete() { seen.add("complete"); }
            @Override public void onUafInitialiseFailed(int code, String message) { seen.add(code + " " + message); }
            @Override public void onUafInitializeWarnings(List<Error> errors) { }
        });
        // Initialise must report complete exactly once and no failure.
        assertEquals(List.of("complete"), seen);
        // Once a front camera is added, discovery offers the face authenticator as the second
        // entry.
        assertEquals("without a front camera only the passcode is offered", 1, fido.discover(context).getAvailableAuthenticators().length);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Authenticator offered = fido.discover(context).getAvailableAuthenticators()[1];
        // The fields are joined into one string, so a failing comparison shows all of them
        // together.
        assertEquals("D409#8201 Acme Face Acme Face Authenticator 16", offered.getAaid() + " " + offered.getTitle() + " "
                + offered.getDescription() + " " + offered.getUserVerification());

        FaceAuthenticator face = authenticator();
        assertEquals("98714ed6-e112-4a76-aee7-c979357feebh 5 1.1.0.0 SOFTWARE FACE", face.getID() + " " + face.getVersionCode()
                + " " + face.getVersionName() + " " + face.getProtection() + " " + face.getFactor());
        assertEquals(48, face.getIcon().getWidth());
    }

    @Test
    public void enrolsThenVerifiesTheSameFaceRejectsAnotherAndLocksAfterRepeatedFailures() throws Exception {
        FaceAuthenticator face = authenticator();
        // The engine can verify no licence: a licensed enrolment is refused before any capture.
        controller(face, ControllerConfiguration.AuthenticationMode.ENROL, "license", "any licence").register((code, result, frame) -> codes.add(code));
        // The refusal is the only code reported, which shows no capture or match was attempted.
        assertEquals(List.of(FaceErrorCodes.FACE_ENROLL_FAILED), codes);
        // Cleared so that index 0 below holds the enrolment code.
        codes.clear();
        FaceControllerProtocol enrol = controller(face, ControllerConfiguration.AuthenticationMode.ENROL);
        capture(enrol, 0);
        enrol.register((code, result, frame) -> codes.add(code));
        assertEquals(List.of(0), codes);
        assertEquals("Success", last().getType());
        // A new engine object sees the enrolment, so the template lives beyond this controller.
        assertTrue(new com.qualevik.sdk.face.DaonFace(context, 28).isEnrolled());

        FaceControllerProtocol same = controller(face, ControllerConfiguration.AuthenticationMode.VERIFY);
        capture(same, 0);
        same.authenticate((code, result, frame) -> codes.add(code));
        // Index 1 is the verify code, right after the enrolment's 0.
        assertEquals(0, (int) codes.get(1));
        assertEquals("Success", last().getType());
        // The recognition score is returned in the response extensions and must be above this
        // bound.
        assertTrue(((com.qualevik.sdk.authenticator.controller.BaseCaptureController) same).getResponseExtensions()
                .getFloat(FaceExtensions.INFO_FACE_RECOGNITION_SCORE) > 0.7670277f);

        FaceControllerProtocol other = controller(face, ControllerConfiguration.AuthenticationMode.VERIFY);
        capture(other, 1);
        // Each of the five mismatches reports code 2010 and a `VerificationFailed` result; the
        // result's error is `FACE_VERIFY_FAILED` for attempts 1 to 4 and 16 for attempt 5.
        for (int i = 1; i <= 5; i++) {
            other.authenticate((code, result, frame) -> codes.add(code));
            assertEquals(2010, (int) codes.get(codes.size() - 1));
            assertEquals("VerificationFailed", last().getType());
            assertEquals(i < 5 ? FaceErrorCodes.FACE_VERIFY_FAILED : 16, last().getError().getCode());
        }
        // A sixth attempt adds no code, and the latest result still carries error 16.
        int before = codes.size();
        other.authenticate((code, result, frame) -> codes.add(code));
        assertEquals("locked: no match runs", before, codes.size());
        assertEquals(16, last().getError().getCode());

        // Deregistration without reset keeps the face but clears the lock; with reset it removes it.
        face.deregister("alice", "user", false);
        assertTrue(new com.qualevik.sdk.face.DaonFace(context, 28).isEnrolled());
        // After deregistering without reset, a mismatch is reported as `FACE_VERIFY_FAILED` again
        // instead of 16.
        other.authenticate((code, result, frame) -> codes.add(code));
        assertEquals(FaceErrorCodes.FACE_VERIFY_FAILED, last().getError().getCode());
        face.deregister("alice", "user", true);
        assertFalse(new com.qualevik.sdk.face.DaonFace(context, 28).isEnrolled());
        // With the enrolment removed, even the face that matched before gets code 2010.
        same.authenticate((code, result, frame) -> codes.add(code));
        assertEquals(2010, (int) codes.get(codes.size() - 1));
    }

    @Test
    public void serverSideCaptureSendsTheImageOrAsksForTheInjectionPayload() throws Exception {
        // The server-side controller is made directly rather than through `createController`, and
        // it is set up to return a PNG with the "liveness.ifp" extension turned off.
        FaceControllerProtocol ados = (FaceControllerProtocol) new com.qualevik.sdk.faceauthenticator.controller.impl.FaceAdosCaptureController();
        Bundle params = new Bundle();
        Bundle ext = new Bundle();
        ext.putString("liveness.ifp", "false");
        ext.putString("image.format", "PNG");
        params.putBundle(ControllerConfiguration.EXTENSIONS, ext);
        ((com.qualevik.sdk.authenticator.controller.BaseCaptureController) ados).initialize(context, params);
        capture(ados, 0);
        // Registering produces a `ServerData` result whose JSON holds the format and the Base64
        // image, and it sends no code to the callback.
        ados.register((code, result, frame) -> codes.add(code));
        assertEquals("ServerData", last().getType());
        JSONObject data = new JSONObject(last().getData());
        assertEquals("png", data.getString("formatID"));
        byte[] image = Base64.decode(data.getString("image"), Base64.NO_WRAP);
        // The decoded PNG is the 320-pixel-wide photo that was captured.
        assertEquals(320, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        assertTrue(codes.isEmpty());

        // The flag goes into the same extensions bundle before the second controller is
        // initialised.
        ext.putString("requireInjectionDetectionPayload", "true");
        FaceControllerProtocol strict = new com.qualevik.sdk.faceauthenticator.controller.impl.FaceAdosCaptureController();
        ((com.qualevik.sdk.authenticator.controller.BaseCaptureController) strict).initialize(context, params);
        capture(strict, 0);
        // Saved so the test can show the next call adds no result.
        int reported = results.size();
        strict.authenticate((code, result, frame) -> codes.add(code));
        // The only thing reported is `FACE_IFP_REQUIRED`, and no server data is produced.
        assertEquals(List.of(FaceErrorCodes.FACE_IFP_REQUIRED), codes);
        assertEquals("no server data", reported, results.size());
    }
}
