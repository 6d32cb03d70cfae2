/*
 * Runs the face and device authenticators end to end under Robolectric and prints what each step
 * returns. A front camera is registered first, then the FIDO client is initialised and its
 * authenticators listed. Face capture controllers are created either by the FaceAuthenticator or
 * directly through controller(). FaceFrames.capture feeds each one drawn frames until auto-capture
 * takes a photo, and the completion it reports is appended to results, where last() reads it. The
 * remaining steps cover passive liveness on CameraController, SensoryFaceRecognizer, the device
 * and Spass authenticators, the native face detector, and RNDaon bridge calls through Host
 * answered by a UafServer.
 */
package com.qualevik.sdk.example;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.belnevio.example.Host;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.qualevik.face.detector.DaonFaceDetector;
import com.qualevik.face.detector.DaonFaceDetectorData;
import com.qualevik.face.detector.DetectorBox;
import com.qualevik.face.detector.DetectorParams;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.FidoSdkFactory;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.sdk.authenticator.CaptureActivity;
import com.qualevik.sdk.authenticator.controller.BaseCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.authenticator.controller.ControllerConfiguration;
import com.qualevik.sdk.device.authenticator.AuthCallback;
import com.qualevik.sdk.device.authenticator.AuthenticatorFactory;
import com.qualevik.sdk.device.authenticator.SpassAuthenticator;
import com.qualevik.sdk.face.FaceFrames;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.face.capture.CameraController;
import com.qualevik.sdk.face.capture.Liveness;
import com.qualevik.sdk.face.liveness.SensoryFaceRecognizer;
import com.qualevik.sdk.faceauthenticator.authenticator.FaceAuthenticator;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;
import com.qualevik.sdk.faceauthenticator.controller.impl.FaceAdosCaptureController;
import com.qualevik.sdk.faceauthenticator.controller.impl.FaceCameraHelper;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.standin.uafserver.UafServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The face and device authenticators' jobs from the start, on a device with a front camera whose
 * frames show a drawn face (person 0 or 1; a live face moves a little and has sensor noise), the
 * native face engines' stand-in and Samsung Pass's. Prints what each job gave.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceStart {
    /**
     * The Robolectric application context, shared by every controller, authenticator and
     * recognizer created here.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every capture completion reported through results::add, in arrival order. last() and the
     * server-side capture lines read its final entry, so on an empty list get(-1) throws
     * IndexOutOfBoundsException.
     */
    private final List<CaptureCompleteResult> results = new ArrayList<>();

    /**
     * Configures a controller built directly rather than by the authenticator. The varargs are
     * read as key/value pairs, so ("liveness.ifp", "false", "requireInjectionDetectionPayload",
     * "true") puts two extension strings. An odd count throws ArrayIndexOutOfBoundsException on
     * the last key.
     */
    private FaceControllerProtocol controller(FaceControllerProtocol controller, String mode, String... extensions) {
        Bundle ext = new Bundle();
        for (int i = 0; i < extensions.length; i += 2) ext.putString(extensions[i], extensions[i + 1]);
        Bundle params = new Bundle();
        params.putString(ControllerConfiguration.AUTHENTICATION_MODE, mode);
        params.putBundle(ControllerConfiguration.EXTENSIONS, ext);
        ((BaseCaptureController) controller).initialize(context, params);
        return controller;
    }

    /**
     * Formats the newest capture result as its type alone, or as type, error code and error
     * message when an error is set.
     */
    private String last() {
        CaptureCompleteResult result = results.get(results.size() - 1);
        return result.getType() + (result.getError() == null ? "" : " " + result.getError().getCode() + " " + result.getError().getMessage());
    }

    @Test
    public void start() throws Throwable {
        Host host = new Host();
        // Adds a front-facing camera as id 0 to the shadow camera list, so any camera lookup made
        // after this line finds a front camera.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        IFidoSdk fido = FidoSdkFactory.getFidoSdk(context);
        // Only a failed initialisation prints anything; completion and warnings are ignored.
        fido.initialise(context, new Bundle(), null, new IUafInitialiseCallback() {
            @Override public void onUafInitialiseComplete() { }
            @Override public void onUafInitialiseFailed(int code, String message) { System.out.println("initialise failed " + code); }
            @Override public void onUafInitializeWarnings(List<Error> errors) { }
        });
        // Lists the authenticators the client discovers, read after initialise, with AAID, title
        // and user-verification flags.
        for (Authenticator a : fido.discover(context).getAvailableAuthenticators()) {
            System.out.println("FIDO client offers " + a.getAaid() + " \"" + a.getTitle() + "\" userVerification=" + a.getUserVerification());
        }
        // Initialised with an empty bundle before createController, which the enrol and verify
        // steps rely on.
        FaceAuthenticator face = new FaceAuthenticator();
        face.initialize(context, new Bundle(), null);
        System.out.println("face authenticator " + face.getID() + " " + face.getName() + " " + face.getVersionName()
                + " supported " + face.isSupported());

        // params("ENROL") carries only the mode, with no extensions. capture returns null when no
        // photo arrives within 24 frames, and the callback's photo.getWidth() would then throw
        // NullPointerException.
        FaceControllerProtocol enrol = (FaceControllerProtocol) face.createController(context, params("ENROL"));
        Bitmap photo = FaceFrames.capture(context, enrol, 0, results::add);
        // The callback uses print and not println, so the println after it ends the same output
        // line with the latest capture result.
        enrol.register((code, result, frame) -> System.out.print("enrol person 0 (photo " + photo.getWidth() + "x" + photo.getHeight() + "): code " + code));
        System.out.println(", capture " + last());
        // Person 0 is the enrolled face. Person 1 is drawn with different face ellipse radii, eye
        // and mouth positions and added brows. Each person gets a fresh VERIFY controller, and the
        // printed score compares the two.
        for (int person : new int[] {0, 1}) {
            FaceControllerProtocol verify = (FaceControllerProtocol) face.createController(context, params("VERIFY"));
            FaceFrames.capture(context, verify, person, results::add);
            verify.authenticate((code, result, frame) -> System.out.print("verify person " + person + ": code " + code + " score " + result.getScore()));
            System.out.println(", capture " + last());
        }

        // Server-side capture controller in enrol mode with the extension liveness.ifp set to
        // "false".
        FaceControllerProtocol ados = controller(new FaceAdosCaptureController(), "ENROL", "liveness.ifp", "false");
        FaceFrames.capture(context, ados, 0, results::add);
        ados.register((code, result, frame) -> System.out.println("server-side capture: code " + code));
        // Reads the capture data of the newest result. substring(0, 40) throws if that data has
        // fewer than 40 characters, and a null would throw NullPointerException.
        String data = results.get(results.size() - 1).getData();
        System.out.println("server-side capture: " + results.get(results.size() - 1).getType() + " " + data.substring(0, 40) + "... (" + data.length() + " chars)");
        // Same controller type in VERIFY mode with two extension pairs: the one above plus
        // requireInjectionDetectionPayload = "true".
        FaceControllerProtocol strict = controller(new FaceAdosCaptureController(), "VERIFY", "liveness.ifp", "false", "requireInjectionDetectionPayload", "true");
        FaceFrames.capture(context, strict, 0, results::add);
        strict.authenticate((code, result, frame) -> System.out.println("server-side capture needing the injection payload: code " + code));

        // The still photo (no jitter, no pixel noise) runs before the live face (jittered
        // position, ±4 luma noise per pixel).
        for (boolean live : new boolean[] {false, true}) {
            List<Bitmap> photos = new ArrayList<>();
            // The photo listener collects whatever the camera hands out. feed stops as soon as
            // that list is non-empty, or after 16 frames.
            CameraController camera = new CameraController.Builder(context, () -> null).setPassiveLiveness(Liveness.V1)
                    .setPhotoListener(photos::add).build();
            camera.startCapture();
            FaceFrames.feed(FaceFrames.analyzer(camera, "controller"), 0, i -> true, live, 16, () -> !photos.isEmpty());
            System.out.println("camera with passive liveness, " + (live ? "live face" : "still photo") + ": " + photos.size() + " photo(s)");
            // Each CameraController is closed before the next loop round builds a new one.
            camera.close();
        }

        // Makes Build.CPU_ABI match the JVM's architecture: "arm64-v8a" when os.arch contains
        // aarch64, otherwise "x86_64". It is set before SensoryFaceRecognizer is constructed.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", System.getProperty("os.arch").contains("aarch64") ? "arm64-v8a" : "x86_64");
        for (boolean live : new boolean[] {true, false}) {
            SensoryFaceRecognizer recognizer = new SensoryFaceRecognizer(context, 0);
            Bundle status = null;
            // Analyses at most 40 frames and stops once the recognizer reports at least 12 frames
            // in STATUS_FRAMES. status is null only before the first analyze.
            for (int i = 0; i < 40 && (status == null || status.getInt(SensoryFaceRecognizer.STATUS_FRAMES) < 12); i++) {
                // Builds a 640x480 YUV 4:2:0 buffer. The 307200 luma bytes are zero-padded to
                // 460800 by copyOf, and the next line fills the 153600 chroma bytes with 128,
                // which means no colour.
                byte[] frame = Arrays.copyOf(FaceFrames.face(640, 480, 0, true, live, false).getLuma(), 640 * 480 * 3 / 2);
                Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
                status = recognizer.analyze(frame, 640, 480, new Bundle());
                // Spaces the frames 20 ms apart in real time.
                Thread.sleep(20);
            }
            // The printed liveness and spoof flags come from the status of the last analyze call,
            // read after the recognizer is stopped.
            recognizer.stop();
            System.out.println("Sensory liveness, " + (live ? "live face" : "still photo") + ": liveness " + status.getBoolean(SensoryFaceRecognizer.STATUS_LIVENESS)
                    + " spoof " + status.getBoolean(SensoryFaceRecognizer.STATUS_SPOOF));
        }

        // Prints each Spass outcome, indented under its "sensor status" header.
        AuthCallback print = new AuthCallback() {
            @Override public void onSuccess() { System.out.println("  success"); }
            @Override public void onFailure(boolean lockedOut) { System.out.println("  failure, locked out " + lockedOut); }
            @Override public void onError(int code, CharSequence message) { System.out.println("  error " + code + " " + message); }
        };
        // setup() takes the activity through create, start and resume before the factory is given
        // it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // Prints the class name the factory returns while the shadow BiometricManager reports that
        // it can authenticate. The next line flips that flag and asks again.
        System.out.println("device prompt on API " + Build.VERSION.SDK_INT + ": " + AuthenticatorFactory.createAuthenticator(activity).getClass().getSimpleName());
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        System.out.println("without biometric hardware: " + AuthenticatorFactory.createAuthenticator(activity).getClass().getSimpleName());
        // Static fields read by SpassAuthenticator: hardware present and one registered finger.
        // nextStatus is set before each authenticate round.
        Spass.fingerprintHardware = true;
        SpassFingerprint.registeredFingers = 1;
        SpassAuthenticator spass = new SpassAuthenticator(context);
        for (int status : new int[] {0, 51}) {
            SpassFingerprint.nextStatus = status;
            System.out.println("Samsung Pass, sensor status " + status + ":");
            spass.authenticate(null, null, print);
            // Runs callbacks posted to the main looper, so the round's outcome prints under its
            // own header.
            shadowOf(Looper.getMainLooper()).idle();
        }

        DaonFaceDetector detector = new DaonFaceDetector(context.getAssets());
        YUV image = FaceFrames.face(240, 320, 0, true, false, false);
        // Expands each grey luma byte into three equal RGB bytes: 240 x 320 = 76800 luma bytes
        // become 230400 interleaved bytes.
        byte[] rgb = new byte[image.getLuma().length * 3];
        for (int i = 0; i < image.getLuma().length; i++) rgb[3 * i] = rgb[3 * i + 1] = rgb[3 * i + 2] = image.getLuma()[i];
        DaonFaceDetectorData data1 = new DaonFaceDetectorData();
        // Prints detectSingleFace's return value and the eye coordinates it writes into data1.
        System.out.println("native detector: " + detector.detectSingleFace(rgb, 0, 0, 240, 320, data1, new DetectorParams(), new DetectorBox())
                + ", eyes at (" + data1.leftEyeX + ", " + data1.leftEyeY + ") and (" + data1.rightEyeX + ", " + data1.rightEyeY + ")");

        // RNDaon from MainPackage with the face authenticator: the SDK's face screens (CustomCaptureFragmentFactory).
        host.call("RNDaon.init", "[{}]");
        // The server builds the registration and authentication requests for "D409#8201" and
        // checks the responses the bridge returns.
        UafServer server = new UafServer();
        // getValue is the map the promise resolved with. Its "response" string is passed on to
        // server.register, and its "error" is printed.
        ReadableMap reg = (ReadableMap) rnDaonFaceCall(host, "registerAuthenticator", 0, server.registrationRequest("alice", "D409#8201"), "D409#8201", "").getValue();
        System.out.println("RNDaon face registration, person 0: error " + reg.getString("error") + ", server answered " + server.register(reg.getString("response")));
        ReadableMap auth = (ReadableMap) rnDaonFaceCall(host, "authenticate", 0, server.authenticationRequest("D409#8201"), "D409#8201", "", null).getValue();
        System.out.println("RNDaon face authentication, person 0: error " + auth.getString("error") + ", server answered " + server.authenticate(auth.getString("response")));
        // The single-shot response is parsed as a JSON array, and the assertions of its first
        // element are counted.
        ReadableMap single = (ReadableMap) rnDaonFaceCall(host, "singleShotAuthenticate", 0, new JSONArray().put("D409#8201")).getValue();
        System.out.println("RNDaon face single-shot, person 0: error " + single.getString("error") + ", response "
                + new JSONArray(single.getString("response")).getJSONObject(0).getJSONArray("assertions").length() + " assertion(s)");
        // Person 1 is a face other than the enrolled one. authenticate takes the request, the id,
        // "" and null, while singleShotAuthenticate takes a one-element id array.
        for (String method : new String[] {"authenticate", "singleShotAuthenticate"}) {
            PromiseImpl other = rnDaonFaceCall(host, method, 1, method.equals("authenticate")
                    ? new Object[] {server.authenticationRequest("D409#8201"), "D409#8201", "", null} : new Object[] {new JSONArray().put("D409#8201")});
            // Content view of the latest popup window the application shows; its errorTitle text
            // is printed.
            android.view.View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            System.out.println("RNDaon face " + method + ", person 1: " + other + ", the screen shows \""
                    + ((android.widget.TextView) popup.findViewById(com.belnevio.daon.R.id.errorTitle)).getText() + "\"");
            if (method.equals("authenticate")) {
                // Reached only on the authenticate round, while the face screen is still up. The
                // engine's camera executor is inspected right after RNDaon.enforceCameraClosure
                // runs.
                net.talriria.face.iad.capture.internal.CameraController2 engine = FaceFrames.engine(faceScreenHelper(), "cameraController", "controller");
                System.out.println("RNDaon.enforceCameraClosure with the screen up: " + host.call("RNDaon.enforceCameraClosure", "[]")
                        + ", its camera closed " + engine.getCameraExecutor().isShutdown());
            }
            popup.findViewById(com.belnevio.daon.R.id.secondaryButton).performClick(); // Close: leaves the screen
            // Lets the close settle on the main looper, so the second print of the promise shows
            // its state after the screen is left.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("closed: " + other);
        }
        // DaonFace is constructed after deregistration, so isEnrolled reports the face state that
        // remains.
        System.out.println("RNDaon.deregisterAuthenticator: " + host.call("RNDaon.deregisterAuthenticator", "[\"D409#8201\"]")
                + ", face enrolled " + new com.qualevik.sdk.face.DaonFace(context, 28).isEnrolled());
    }

    /**
     * An RNDaon call from MainPackage that shows the SDK's face screen: the screen is opened as
     * Android opens it, fed the person's live face until auto-capture takes its photo, and its
     * button tapped. (The screen's photo() callback waits for the capture data, which is never made:
     * nothing sets the capture's public key, so the pipeline's Encryptor stops first, and its hidden
     * cipher names would stop it next.)
     */
    public static PromiseImpl rnDaonFaceCall(Host host, String method, int person, Object... args) throws Throwable {
        // Each argument becomes one element of the JSON array string the bridge call receives.
        JSONArray json = new JSONArray();
        for (Object arg : args) json.put(arg);
        PromiseImpl promise = host.call("RNDaon." + method, json.toString());
        // Consumes the intent of the activity the call started. Host.open then creates that
        // activity.
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.app.Activity activity = host.open(screen);
        FaceCameraHelper helper = faceScreenHelper();
        // Feeds up to 24 live, eyes-open frames of the person, and stops as soon as the screen's
        // helper holds a photo.
        FaceFrames.feed(FaceFrames.analyzer(helper, "cameraController", "controller"), person, i -> true, true, 24, () -> helper.getPhoto() != null);
        activity.findViewById(com.belnevio.daon.R.id.doneButton).performClick();
        // Runs the work posted by the done click before the promise is returned. The promise can
        // still be unsettled at that point.
        shadowOf(Looper.getMainLooper()).idle();
        return promise;
    }

    /** The camera helper of the face screen's controller. */
    public static FaceCameraHelper faceScreenHelper() throws Exception {
        // getDeclaredField looks only at the controller's own class, so a helper field declared in
        // a superclass throws NoSuchFieldException.
        java.lang.reflect.Field field = CaptureActivity.getController().getClass().getDeclaredField("helper");
        field.setAccessible(true);
        return (FaceCameraHelper) field.get(CaptureActivity.getController());
    }

    /**
     * Mode only, with no extensions bundle, for controllers created by the FaceAuthenticator.
     */
    private static Bundle params(String mode) {
        Bundle params = new Bundle();
        params.putString(ControllerConfiguration.AUTHENTICATION_MODE, mode);
        return params;
    }
}
