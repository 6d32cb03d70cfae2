/*
 * Calls the RNTwilioVoice native module through Host with JSON-array arguments and checks return
 * values and the events sent to JS. Initialisation succeeds only with both the microphone
 * permission and a token. connect then needs a ready device and a To parameter. The remaining
 * tests cover mute, disconnect, speakerphone routing, and the proximity screen-off wake lock held
 * during a call. Tests that expect a call to connect run ready() first.
 */
package com.belnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import com.belnevio.example.Host;
import com.belnevio.react.RNTwilioVoice.implement.TwilioVoiceCall;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class TwilioVoiceModuleTest {
  /**
   * Already a quoted JSON string, so it can be placed inside an argument array.
   */
  private static final String TOKEN = "\"header.payload.signature\"";
  /**
   * A single map argument with capitalised To and From keys; a lowercase "to" key is treated as a
   * missing To parameter.
   */
  private static final String CALL = "[{\"To\":\"client:alice\",\"From\":\"client:bob\"}]";
  private final Context app = RuntimeEnvironment.getApplication();
  private final Host host = new Host();

  private Object call(String method, String args) throws Throwable {
    // Returns the value the module method produced for this argument list.
    return host.call("RNTwilioVoice." + method, args).getValue();
  }

  /** The data of each event named {@code name} emitted so far. */
  private List<ReadableMap> events(String name) {
    List<ReadableMap> found = new ArrayList<>();
    for (ReactContext.JSCall event : host.context.getJSCalls()) {
      if (event.args.get(0).equals(name)) found.add((ReadableMap) event.args.get(1));
    }
    return found;
  }

  private void ready() throws Throwable {
    // Granted before init, because without RECORD_AUDIO initWithAccessToken returns false.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    assertEquals(true, call("initWithAccessToken", "[" + TOKEN + "]"));
  }

  @Test
  public void initIsReadyWithTokenAndMicrophone() throws Throwable {
    ready();
    // Exactly one JS call: the deviceReady event and nothing else.
    assertEquals(1, host.context.getJSCalls().size());
    assertEquals(1, events("deviceReady").size());
  }

  @Test
  public void initFailsWithoutTokenOrMicrophoneAndConnectThenRefuses() throws Throwable {
    // Fails for lack of the microphone permission. The next call has the permission but a blank
    // token and fails too, and each failure emits ERR_VOICE_ANDROID_001.
    assertEquals(false, call("initWithAccessToken", "[" + TOKEN + "]"));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    assertEquals(false, call("initWithAccessToken", "[\"\"]"));
    List<ReadableMap> errors = events("voiceServiceDidReceiveError");
    assertEquals(2, errors.size());
    for (ReadableMap error : errors) assertEquals("ERR_VOICE_ANDROID_001", error.getString("errorCode"));
    assertEquals(0, events("deviceReady").size());

    // With no ready device, connect returns false and reports deviceNotReady instead of a
    // connection event.
    assertEquals(false, call("connect", CALL));
    assertEquals("Invalid access token", events("deviceNotReady").get(0).getString("error"));
  }

  @Test
  public void connectReportsTheConnectedCallAndItsSid() throws Throwable {
    ready();
    // The connected event carries the call state, the To and From values and a call sid beginning
    // with "CA". getCallSid returns that same sid.
    assertEquals(true, call("connect", CALL));
    ReadableMap connected = events("connectionDidConnect").get(0);
    assertEquals("CONNECTED", connected.getString("call_state"));
    assertEquals("client:alice", connected.getString("to"));
    assertEquals("client:bob", connected.getString("from"));
    assertTrue(connected.getString("call_sid").startsWith("CA"));
    assertEquals(connected.getString("call_sid"), call("getCallSid", "[]"));
  }

  @Test
  public void connectWithoutToOrWithABadTokenDisconnects() throws Throwable {
    ready();
    // With only a lowercase "to", connect returns false and the disconnect event gives "Invalid To
    // parameter" as its error.
    assertEquals(false, call("connect", "[{\"to\":\"client:alice\"}]"));
    assertEquals("Invalid To parameter", events("connectionDidDisconnect").get(0).getString("error"));

    // A malformed token is accepted at init. It is only rejected at connect, which returns true
    // but then reports a second disconnect with "Invalid access token" and never a connect.
    assertEquals(true, call("initWithAccessToken", "[\"not-a-token\"]"));
    assertEquals(true, call("connect", CALL));
    assertEquals(2, events("connectionDidDisconnect").size());
    assertEquals("Invalid access token", events("connectionDidDisconnect").get(1).getString("error"));
    assertEquals(0, events("connectionDidConnect").size());
  }

  @Test
  public void muteThenDisconnectEndsTheCall() throws Throwable {
    ready();
    call("connect", CALL);
    NativeModule module = host.module("RNTwilioVoice");
    // Reads the module's private twilioVoiceCall field by reflection to inspect the active call's
    // mute state.
    Field field = module.getClass().getDeclaredField("twilioVoiceCall");
    field.setAccessible(true);
    TwilioVoiceCall voice = (TwilioVoiceCall) field.get(module);
    call("setIsMuted", "[true]");
    assertTrue(voice.getActiveCall().isMuted());

    // A requested disconnect reports DISCONNECTED with no "error" key, unlike the failure cases
    // above.
    assertEquals(true, call("disconnect", "[]"));
    ReadableMap ended = events("connectionDidDisconnect").get(0);
    assertEquals("DISCONNECTED", ended.getString("call_state"));
    assertFalse(ended.hasKey("error"));

    List<String> settled = new ArrayList<>();
    // Records each settlement as one string: "resolve <value>", or the reject code and message
    // joined by a space. The list shows both which path ran and how many times.
    Promise recording = new PromiseImpl() {
      @Override public void resolve(Object value) { settled.add("resolve " + value); }
      @Override public void reject(String code, String message) { settled.add(code + " " + message); }
      @Override public void reject(String message) { settled.add(message); }
    };
    // Invoked through JavaModuleWrapper with an empty argument array so the promise result can be
    // observed. After disconnect, the single settlement is a rejection naming the method and "No
    // active call".
    new JavaModuleWrapper(module).invoke("getCallSid", new JSONArray(), recording);
    assertEquals(List.of("RNTwilioVoice.getCallSid No active call"), settled);
  }

  @Test
  public void speakerPhoneSelectsTheSpeakerDevice() throws Throwable {
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    // A speaker device and the needed package features are registered before init. Speakerphone
    // starts off and then follows each setIsSpeakerPhoneActive argument.
    shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.audio.output", true);
    shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
    shadowOf(audio).addOutputDevice(
        AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(), false);
    ready();
    assertFalse(audio.isSpeakerphoneOn());
    call("setIsSpeakerPhoneActive", "[true]");
    assertTrue(audio.isSpeakerphoneOn());
    call("setIsSpeakerPhoneActive", "[false]");
    assertFalse(audio.isSpeakerphoneOn());
  }

  @Test
  public void proximityDuringACallTurnsTheScreenOffAndReportsIsNear() throws Throwable {
    SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    // Maximum range 5 means a reading of 0 is near and a reading of 5, at the maximum, is far.
    shadowOf(proximity).setMaximumRange(5f);
    shadowOf(sensors).addSensor(proximity);
    shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
        .setIsWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, true);
    ready();
    call("connect", CALL);

    // A near reading during a call holds the proximity wake lock and reports isNear true. The far
    // reading then releases it and reports isNear false.
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {5f}).build());
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    List<ReadableMap> readings = events("proximity");
    assertEquals(true, readings.get(0).getBoolean("isNear"));
    assertEquals(false, readings.get(1).getBoolean("isNear"));

    // Near again, so the lock is held when disconnect runs. Disconnect must unregister every
    // sensor listener and release the lock.
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
    call("disconnect", "[]"); // at the ear
    assertEquals(0, shadowOf(sensors).getListeners().size());
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
  }
}
