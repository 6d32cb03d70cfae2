/*
 * Exercises RNDaon bridge methods through Host with the passcode authenticator. It covers init and
 * device status, discovery, registration and authentication judged by UafServer, result
 * notification, re-enrolment, single-shot, deregistration, a JS event ticker, translated
 * ErrorPopup texts and face quality limits. Arguments are sent as a JSON array built from varargs.
 * Several tests first call registered(), which initialises the SDK and registers passcode 2468.
 * Authenticator failures still resolve, with an error map next to a null response, so they are
 * checked through that map rather than through rejections.
 */
package com.belnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.belnevio.daon.IdentityXFaceConfiguration;
import com.belnevio.daon.IdentityXFaceConfiguration.FaceQualityAspect;
import com.belnevio.daon.R;
import com.belnevio.daon.customUI.ErrorPopup;
import com.belnevio.example.Host;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.qualevik.sdk.authenticator.CaptureActivity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.standin.uafserver.UafServer;

/** RNDaon's jobs from MainPackage, with the UAF server stand-in giving requests and judging responses. */
@RunWith(RobolectricTestRunner.class)
public class RNDaonModuleTest {
  /**
   * Id of the passcode authenticator; discover reports the same value as its aaid.
   */
  private static final String PASSCODE = "D409#8302";
  private final Host host = new Host();
  private final UafServer server = new UafServer();

  /**
   * Each vararg becomes one array element, so JSONObject and JSONArray arguments nest as objects
   * and arrays. A null arg is added as an element as well, as in the authenticate calls.
   */
  private PromiseImpl call(String method, Object... args) throws Throwable {
    JSONArray json = new JSONArray();
    for (Object arg : args) json.put(arg);
    return host.call("RNDaon." + method, json.toString());
  }

  /**
   * Fails unless the promise resolved, then returns its value as a map.
   */
  private ReadableMap result(PromiseImpl promise) {
    assertEquals("resolve", promise.getState());
    return (ReadableMap) promise.getValue();
  }

  /** The data of each event named {@code name} emitted so far. */
  private List<Object> events(String name) {
    List<Object> found = new ArrayList<>();
    for (ReactContext.JSCall event : host.context.getJSCalls()) {
      if (event.args.get(0).equals(name)) found.add(event.args.get(1));
    }
    return found;
  }

  /**
   * Initialises with an empty options object and registers "alice" with passcode 2468. The server
   * must accept the response with 1200.
   */
  private void registered() throws Throwable {
    assertEquals("resolve true", call("init", new org.json.JSONObject()).toString());
    String response = result(call("registerAuthenticator", server.registrationRequest("alice", PASSCODE), PASSCODE, "2468")).getString("response");
    assertEquals(1200, server.register(response));
  }

  @Test
  public void initResolvesOrRejectsWithTheSdkErrorAndStatusNeedsIt() throws Throwable {
    // Before any init, getDeviceStatus rejects with the init-failure code.
    assertEquals("reject ERR_APP_NATIVE_DAON_SDK_INIT_FAILURE Cannot get device status", call("getDeviceStatus").toString());
    // An empty server option makes init reject, with SDK error 1002 and its message in userInfo. A
    // later init with no options still resolves true.
    PromiseImpl failed = call("init", new org.json.JSONObject().put("com.qualevik.sdk.server", ""));
    assertEquals("ERR_APP_NATIVE_DAON_SDK_INIT_FAILURE", failed.getCode());
    assertEquals("1002", failed.getUserInfo().getString("daonSdkErrorCode"));
    assertEquals("Invalid parameter: com.qualevik.sdk.server", failed.getUserInfo().getString("daonSdkErrorMsg"));
    assertEquals("resolve true", call("init", new org.json.JSONObject()).toString());
    assertEquals("true", result(call("getDeviceStatus")).getString("initialised"));
  }

  @Test
  public void discoverHasValidKeyAndStatusFollowTheRegistration() throws Throwable {
    assertEquals("resolve true", call("init", new org.json.JSONObject()).toString());
    // Before registration there is no key for the passcode authenticator.
    assertEquals("resolve false", call("hasValidKey", PASSCODE).toString());
    registered();
    assertEquals("resolve true", call("hasValidKey", PASSCODE).toString());
    // The device has no front camera, which the face authenticator needs.
    assertEquals("resolve [{aaid=D409#8302, title=Passcode, description=Passcode Authenticator, isRegistered=true, "
        + "assertionScheme=UAFV1TLV, authenticationAlgorithm=2.0, isSecondFactoryOnly=false, userVerification=4.0}]",
        call("discover").toString());
    // The device status lists the registered authenticator ids.
    assertEquals(PASSCODE, result(call("getDeviceStatus")).getString("registeredAuthenticators"));
  }

  @Test
  public void passcodeRegistersAndAuthenticatesAgainstTheServer() throws Throwable {
    registered();
    ReadableMap ok = result(call("authenticate", server.authenticationRequest(PASSCODE), PASSCODE, "2468", null));
    assertNull(ok.getString("error"));
    assertEquals(1200, server.authenticate(ok.getString("response")));
    // notifySDKResult resolves true for an accepted response with 1200 and rejects for "[]" with
    // 1401. notifyResult resolves true for that same input.
    assertEquals("resolve true", call("notifySDKResult", ok.getString("response"), 1200).toString());
    assertEquals("reject ERR_DAON_SDK_FAILED_NOTIFY_RESULT Failed notify Daon SDK result", call("notifySDKResult", "[]", 1401).toString());
    assertEquals("resolve true", call("notifyResult", "[]", 1401).toString());
  }

  @Test
  public void aRegistrationTheServerRefusesLosesItsKey() throws Throwable {
    assertEquals("resolve true", call("init", new org.json.JSONObject()).toString());
    String response = result(call("registerAuthenticator", server.registrationRequest("alice", PASSCODE), PASSCODE, "2468")).getString("response");
    // A refusal with 1401 drops the new key, whether it is reported through notifySDKResult, which
    // rejects, or through notifyResult, which resolves.
    assertEquals("reject ERR_DAON_SDK_FAILED_NOTIFY_RESULT Failed notify Daon SDK result", call("notifySDKResult", response, 1401).toString());
    assertEquals("resolve false", call("hasValidKey", PASSCODE).toString());
    response = result(call("registerAuthenticator", server.registrationRequest("alice", PASSCODE), PASSCODE, "2468")).getString("response");
    assertEquals("resolve true", call("notifyResult", response, 1401).toString());
    assertEquals("resolve false", call("hasValidKey", PASSCODE).toString());
  }

  @Test
  public void failuresResolveWithTheErrorAndRegistrationLogsIt() throws Throwable {
    registered();
    // A wrong passcode gives a null response and error 14. Authentication failures log nothing to
    // daonLogger.
    ReadableMap wrong = result(call("authenticate", server.authenticationRequest(PASSCODE), PASSCODE, "1111", null));
    assertNull(wrong.getString("response"));
    assertEquals("{code=14.0, message=Incorrect passcode}", wrong.getMap("error").toString());
    assertTrue(events("daonLogger").isEmpty());

    // An empty passcode at registration fails with 1002 and becomes the first daonLogger event.
    ReadableMap noPasscode = result(call("registerAuthenticator", server.registrationRequest("bob", PASSCODE), PASSCODE, ""));
    assertEquals(1002, noPasscode.getMap("error").getInt("code"));
    assertEquals("{errorCodeLog=[DAON] android face authenticator errorCode:1002, extraDataJsonString={errorDesc=Invalid parameter: "
        + "com.qualevik.passcode.value}}", events("daonLogger").get(0));
    // An unknown authenticator id fails with code 3, the choose-authenticator message.
    ReadableMap unknown = result(call("registerAuthenticator", server.registrationRequest("bob", PASSCODE), "D409#0000", "2468"));
    assertEquals("{code=3.0, message=RNDaon: choose authenticator failed.}", unknown.getMap("error").toString());
  }

  /** The call, with the SDK's capture screen opened as Android opens it. */
  private PromiseImpl capture(String method, Object... args) throws Throwable {
    // The call has to start CaptureActivity. host.open launches that intent, and idling the main
    // looper lets the screen run before the promise is returned.
    PromiseImpl promise = call(method, args);
    Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(CaptureActivity.class.getName(), screen.getComponent().getClassName());
    host.open(screen);
    shadowOf(Looper.getMainLooper()).idle();
    return promise;
  }

  @Test
  public void reenrolPasscodeAndSingleShotGoThroughTheAppsPasscodeCapture() throws Throwable {
    registered();
    // A fourth argument sets a new passcode. Afterwards 2468 fails with 14, and 1357
    // authenticates.
    ReadableMap reenrolled = result(capture("authenticate", server.authenticationRequest(PASSCODE), PASSCODE, "2468", "1357"));
    assertEquals(1200, server.authenticate(reenrolled.getString("response")));
    ReadableMap old = result(call("authenticate", server.authenticationRequest(PASSCODE), PASSCODE, "2468", null));
    assertEquals("{code=14.0, message=Incorrect passcode}", old.getMap("error").toString());
    assertEquals(1200, server.authenticate(result(call("authenticate", server.authenticationRequest(PASSCODE), PASSCODE, "1357", null)).getString("response")));
    // The capture has no current passcode to verify: the SDK's cancel is reported as the capture's error.
    ReadableMap single = result(capture("singleShotAuthenticate", new JSONArray().put(PASSCODE)));
    assertEquals("{code=14.0, message=Incorrect passcode}", single.getMap("error").toString());
  }

  @Test
  public void deregistrationRemovesTheKeysAndSingleShotFindsNone() throws Throwable {
    registered();
    assertEquals("resolve true", call("deregisterAuthenticator", PASSCODE).toString());
    assertEquals("resolve false", call("hasValidKey", PASSCODE).toString());
    // Deregistering an id that has no registration resolves false instead of rejecting.
    assertEquals("resolve false", call("deregisterAuthenticator", "D409#0000").toString());
    ReadableMap single = result(call("singleShotAuthenticate", new JSONArray().put(PASSCODE)));
    // After deregistration, single-shot finds no authenticator and reports code 5.
    assertEquals("{code=5.0, message=No suitable authenticator}", single.getMap("error").toString());
  }

  @Test
  public void jsTickerEmitsEveryPeriodUntilStopped() throws Throwable {
    // Takes an event name and a period in milliseconds. 400 ms at 50 ms nominally gives 8 ticks,
    // and the check below asks for at least 4.
    assertEquals("resolve null", call("startJsTicker", "tick", 50).toString());
    Thread.sleep(400);
    assertEquals("resolve null", call("stopJsTicker").toString());
    Thread.sleep(100); // a tick already running when stopped may still emit
    int ticks = events("tick").size();
    assertTrue("ticks " + ticks, ticks >= 4);
    // Waiting another 200 ms after the count must add no ticks, so stopping holds.
    Thread.sleep(200);
    assertEquals(ticks, events("tick").size());
  }

  @Test
  public void translationsReachTheErrorPopup() throws Throwable {
    // The loaded translation replaces the popup's close button text.
    call("loadTranslation", new org.json.JSONObject().put("common.cta.close", "Schliessen"));
    List<View> clicked = new ArrayList<>();
    // The code shows as "Code: 812". With these null arguments the secondary button is hidden, and
    // clicking the primary button dismisses the popup and calls clicked::add once.
    new ErrorPopup().showPopupWindow("Face not found", "Try again", "812", host.activity.getWindow().getDecorView(),
        null, null, clicked::add, null);
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    View view = popup.getContentView();
    assertEquals("Code: 812", ((TextView) view.findViewById(R.id.errorCode)).getText().toString());
    assertEquals(View.GONE, view.findViewById(R.id.secondaryButton).getVisibility());
    Button close = view.findViewById(R.id.primaryButton);
    assertEquals("Schliessen", close.getText().toString());
    close.performClick();
    assertFalse(popup.isShowing());
    assertEquals(1, clicked.size());
  }

  @Test
  public void faceConfigurationSetsTheQualityLimits() throws Throwable {
    // A quality result holding a false sharpness flag with score 0.5 and a roll angle score of
    // 10.5.
    Bundle result = new Bundle();
    result.putBoolean("result.sharpness", false);
    result.putDouble("result.sharpness.score", 0.5);
    result.putFloat("result.pose.angle.score", 10.5f);
    IdentityXFaceConfiguration config = IdentityXFaceConfiguration.getInstance();
    // With a null configuration, the SDK's false sharpness flag decides.
    call("loadFaceConfiguration", (Object) null);
    assertFalse(config.isValueAcceptable(result, FaceQualityAspect.SHARPNESS));
    // A lower sharpness limit of 0.5 accepts the score 0.5, so the limit is inclusive. Roll limits
    // of -10 to 10 reject 10.5.
    call("loadFaceConfiguration", new org.json.JSONObject().put("ix.daonface.sharpness.lowerLimit.enrol", 0.5)
        .put("ix.daonface.poseAngleRoll.lowerLimit.enrol", -10).put("ix.daonface.poseAngleRoll.upperLimit.enrol", 10));
    assertTrue(config.isValueAcceptable(result, FaceQualityAspect.SHARPNESS));
    assertFalse(config.isValueAcceptable(result, FaceQualityAspect.POSE_AND_ROLL));
    result.putBoolean("result.eyes.open", true); // no limit for it: the SDK's verdict
    assertTrue(config.isValueAcceptable(result, FaceQualityAspect.EYES_OPEN));
    // Loading only a lower roll limit leaves no upper bound, so 10.5 passes. Each load replaces
    // the earlier limits rather than merging with them.
    call("loadFaceConfiguration", new org.json.JSONObject().put("ix.daonface.poseAngleRoll.lowerLimit.enrol", -10));
    assertTrue(config.isValueAcceptable(result, FaceQualityAspect.POSE_AND_ROLL));
  }
}
