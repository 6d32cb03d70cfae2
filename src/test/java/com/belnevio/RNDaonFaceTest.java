/*
 * Runs the RNDaon face authenticator flows under Robolectric. A front camera is registered through
 * ShadowCamera, and FaceStart helpers feed the camera frames of drawn faces for person index 0 or
 * 1. Responses go to a UafServer, which judges them. When a different face is shown, the promise
 * stays unsettled while an error popup sits on the capture screen. setUp loads the translation
 * keys the screens display and initialises RNDaon, so each test starts with an initialised SDK and
 * a new server. The last test follows the server-verified capture, where the image goes to JS in a
 * verifyAdosServerData event and the flow resumes through onAdosDataVerificationCallback.
 */
package com.belnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.belnevio.daon.R;
import com.belnevio.daon.customUI.face.BaseFaceFragment;
import com.belnevio.example.Host;
import com.qualevik.sdk.example.FaceStart;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.qualevik.sdk.authenticator.CaptureActivity;
import com.qualevik.sdk.authenticator.util.SharedPreference;
import com.qualevik.sdk.face.DaonFace;
import com.qualevik.sdk.face.FaceFrames;
import com.qualevik.sdk.face.Result;
import java.time.Duration;
import net.talriria.face.iad.capture.internal.CameraController2;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.standin.uafserver.UafServer;

/** RNDaon with the face authenticator: the SDK's face screens on a front camera's frames of drawn faces. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RNDaonFaceTest {
  /**
   * The authenticator id passed to every face call and registration request in this class.
   */
  private static final String FACE = "D409#8201";
  private final Host host = new Host();
  private final UafServer server = new UafServer();

  @Before
  public void setUp() throws Throwable {
    // The face screens need a front camera, so camera id 0 is registered as front-facing before
    // anything starts.
    Camera.CameraInfo front = new Camera.CameraInfo();
    front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    ShadowCamera.addCameraInfo(0, front);
    // These keys supply texts the tests compare later, such as "Try again" on the popup and
    // "Center your face" as the hint.
    host.call("RNDaon.loadTranslation", "[{\"iam.liveness.tips.retry\":\"Try again\",\"iam.liveness.tips.centerFace\":\"Center your face\",\"common.cta.close\":\"Close\","
        + "\"iam.selfie.verification.capture.title\":\"Verify it is you\"}]");
    // Every test relies on this init resolving true.
    assertEquals("resolve true", host.call("RNDaon.init", "[{}]").toString());
  }

  /**
   * Delegates to FaceStart. person picks which drawn face the frames show: each test registers
   * with 0, and 1 is the other face. args follow the RNDaon method's own argument order.
   */
  private PromiseImpl faceCall(String method, int person, Object... args) throws Throwable {
    return FaceStart.rnDaonFaceCall(host, method, person, args);
  }

  @Test
  public void faceRegistersThenAuthenticatesTheSameFaceAndAnotherFailsOnTheScreenUntilDeregistered() throws Throwable {
    PromiseImpl registered = faceCall("registerAuthenticator", 0, server.registrationRequest("alice", FACE), FACE, "");
    ReadableMap reg = (ReadableMap) registered.getValue();
    assertNull(reg.getString("error"));
    // The server must accept the registration response with 1200 before authentication can be
    // checked.
    assertEquals(1200, server.register(reg.getString("response")));

    ReadableMap auth = (ReadableMap) faceCall("authenticate", 0, server.authenticationRequest(FACE), FACE, "", null).getValue();
    assertEquals(1200, server.authenticate(auth.getString("response")));

    // Person 1 authenticating against person 0's registration leaves the promise unsettled (null
    // state) while the popup is shown.
    PromiseImpl other = faceCall("authenticate", 1, server.authenticationRequest(FACE), FACE, "", null);
    assertNull("another face waits on the screen", other.getState());
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    View content = popup.getContentView();
    assertEquals("Face not verified", ((TextView) content.findViewById(R.id.errorTitle)).getText().toString());
    assertEquals("Try again", ((TextView) content.findViewById(R.id.primaryButton)).getText().toString());
    // The screen stays; a frame without a face gets its hint.
    CaptureActivity screen = (CaptureActivity) content.getContext();
    BaseFaceFragment fragment = (BaseFaceFragment) screen.getSupportFragmentManager().getFragments().get(0);
    // A Result with nothing set gets the center-face hint from the loaded translations.
    fragment.faceDetection(new Result());
    assertEquals("Center your face", ((TextView) screen.findViewById(R.id.infoText)).getText().toString());
    fragment.photo(null); // authenticates in 3 s, unless the screen goes first
    content.findViewById(R.id.secondaryButton).performClick(); // Close: leaves the screen
    screen.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow(); // as the finished screen ends
    // Advancing three seconds reaches the delayed authentication only after the fragment has been
    // removed. The promise therefore settles with error code 3, the user-cancelled message,
    // instead of a result.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals("{code=3.0, message=The user cancelled the operation}", ((ReadableMap) other.getValue()).getMap("error").toString());

    // Exactly one face authentication succeeded, so the counter reads 1. Deregistration clears the
    // enrollment and resets the counter to 0.
    assertEquals(1, SharedPreference.instance().getInt(host.context, "PREFS_DAON_FaceAuthCounter", 0));
    assertEquals("resolve true", host.call("RNDaon.deregisterAuthenticator", "[\"" + FACE + "\"]").toString());
    assertFalse(new DaonFace(host.context, 28).isEnrolled());
    assertEquals(0, SharedPreference.instance().getInt(host.context, "PREFS_DAON_FaceAuthCounter", 0));
  }

  @Test
  public void singleShotSignsForTheRegisteredFaceOnly() throws Throwable {
    ReadableMap reg = (ReadableMap) faceCall("registerAuthenticator", 0, server.registrationRequest("alice", FACE), FACE, "").getValue();
    assertEquals(1200, server.register(reg.getString("response")));
    // Single-shot takes a JSON array of authenticator ids. Its response is a message array whose
    // first header has op "Auth".
    ReadableMap single = (ReadableMap) faceCall("singleShotAuthenticate", 0, new JSONArray().put(FACE)).getValue();
    assertNull(single.getString("error"));
    assertEquals("Auth", new JSONArray(single.getString("response")).getJSONObject(0).getJSONObject("header").getString("op"));

    // The other face gets the same unverified popup in single-shot mode, and its promise stays
    // unsettled.
    PromiseImpl other = faceCall("singleShotAuthenticate", 1, new JSONArray().put(FACE));
    assertNull("another face is not verified", other.getState());
    View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    assertEquals("Face not verified", ((TextView) content.findViewById(R.id.errorTitle)).getText().toString());
  }

  @Test
  public void enforceCameraClosureClosesTheCameraOfTheShownFaceScreen() throws Throwable {
    // Registration is started through host.call, and the capture screen is then opened from the
    // next started intent with host.open, so the face screen is up when the camera is checked.
    host.call("RNDaon.registerAuthenticator", new JSONArray().put(server.registrationRequest("alice", FACE)).put(FACE).put("").toString());
    host.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    // Reaches the camera controller through two named fields of the face screen helper. Its
    // executor must be running before enforceCameraClosure and shut down after it.
    CameraController2 engine = FaceFrames.engine(FaceStart.faceScreenHelper(), "cameraController", "controller");
    assertFalse(engine.getCameraExecutor().isShutdown());
    assertEquals("resolve true", host.call("RNDaon.enforceCameraClosure", "[]").toString());
    assertTrue(engine.getCameraExecutor().isShutdown());
  }

  /** The request with the server's extensions for a capture it verifies itself: the image, not the injection payload. */
  private static String serverVerified(String request) throws Exception {
    // Parses the UAF message array and puts a new exts array on the first message's header,
    // replacing any existing one, with ados "true" and liveness.ifp "false".
    JSONArray message = new JSONArray(request);
    message.getJSONObject(0).getJSONObject("header").put("exts", new JSONArray()
        .put(new JSONObject().put("id", "ados").put("data", "true")).put(new JSONObject().put("id", "liveness.ifp").put("data", "false")));
    return message.toString();
  }

  /** The last verifyAdosServerData event's data, answered by JS with the server's response and code. */
  private String answerServerData(String response, int code) throws Throwable {
    String data = null;
    // Scans every emitted JS call and keeps the data of the last verifyAdosServerData event.
    for (com.facebook.react.bridge.ReactContext.JSCall event : host.context.getJSCalls()) {
      if (event.args.get(0).equals("verifyAdosServerData")) data = (String) event.args.get(1);
    }
    // The data is read before answering. The main looper is then idled so the SDK's continuation
    // runs before the test checks the promise.
    host.call("RNDaon.onAdosDataVerificationCallback", new JSONArray().put(response).put(code).toString());
    shadowOf(Looper.getMainLooper()).idle();
    return data;
  }

  @Test
  public void serverVerifiedFaceGoesThroughTheServerDataRoundTrip() throws Throwable {
    // With these extensions, registration waits for JS. Answering "verified" with 1200 lets it
    // resolve with a response the server accepts.
    PromiseImpl registering = faceCall("registerAuthenticator", 0, serverVerified(server.registrationRequest("bob", FACE)), FACE, "");
    assertNull("waits for the server's verdict", registering.getState());
    assertTrue("the captured image goes to the server", new JSONObject(answerServerData("verified", 1200)).has("formatID"));
    assertEquals(1200, server.register(((ReadableMap) registering.getValue()).getString("response")));

    PromiseImpl refused = faceCall("authenticate", 0, serverVerified(server.authenticationRequest(FACE)), FACE, "", null);
    // The verdict carries an auth status code extension of 102 and a retries-remaining extension
    // of 2. Answered with 1401, it resolves the promise with error code 1401.
    String verdict = "[{\"header\":{\"exts\":[{\"id\":\"com.qualevik.D409#8201.authStatusCode\",\"data\":\"102\"},"
        + "{\"id\":\"com.qualevik.face.retriesRemaining\",\"data\":\"2\"}]}}]";
    answerServerData(verdict, 1401);
    assertEquals(1401, ((ReadableMap) refused.getValue()).getMap("error").getInt("code"));
    String log = null;
    // The last daonLogger event must contain the error code, the status code 102 taken from the
    // verdict, and remainingRetries 2.
    for (com.facebook.react.bridge.ReactContext.JSCall event : host.context.getJSCalls()) {
      if (event.args.get(0).equals("daonLogger")) log = (String) event.args.get(1);
    }
    assertTrue(log, log.contains("errorCode:1401") && log.contains("daonErrorCode=102") && log.contains("remainingRetries=2"));
  }
}
