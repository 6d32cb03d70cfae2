package com.belnevio.daon.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.belnevio.MainPackage;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.standin.uafserver.UafServer;

/**
 * JS's part of RNDaon's server round trips, from the start: asks the UAF server stand-in for a
 * request, hands it to RNDaon as JS does, and gives the response back to the server. It has its own
 * RNDaon from MainPackage on the start's context, initialised as JS initialises it (init with no
 * parameters).
 */
public final class DaonStart {
  private final UafServer server = new UafServer();
  private NativeModule daon;
  private Context context;

  public void initialize(Context context) throws Throwable {
    this.context = context;
    for (NativeModule module : new MainPackage().createNativeModules((ReactApplicationContext) context)) {
      if (module.getName().equals("RNDaon")) daon = module;
    }
    call("init", new JSONArray().put(new org.json.JSONObject()));
  }

  private PromiseImpl call(String method, JSONArray args) throws Throwable {
    PromiseImpl promise = new PromiseImpl();
    new JavaModuleWrapper(daon).invoke(method, args, promise);
    // The SDK's capture screen, when the call started it, as Android would start it.
    for (Intent next; (next = shadowOf((Application) context.getApplicationContext()).getNextStartedActivity()) != null; ) {
      Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }
    shadowOf(Looper.getMainLooper()).idle();
    return promise;
  }

  /** RNDaon.registerAuthenticator on the server's registration request, then the server's answer. */
  public String register(String username, String aaid, String passcode) throws Throwable {
    PromiseImpl promise = call("registerAuthenticator",
        new JSONArray().put(server.registrationRequest(username, aaid)).put(aaid).put(passcode));
    String response = ((ReadableMap) promise.getValue()).getString("response");
    return promise + (response == null ? "" : ", server answered " + server.register(response));
  }

  /** RNDaon.singleShotAuthenticate with the AAIDs (comma-separated). */
  public String singleShot(String aaids) throws Throwable {
    return call("singleShotAuthenticate", new JSONArray().put(new JSONArray(java.util.Arrays.asList(aaids.split(","))))).toString();
  }

  /** RNDaon.authenticate on the server's authentication request, then the server's answer. */
  public String authenticate(String aaid, String passcode, String reenrolPasscode) throws Throwable {
    PromiseImpl promise = call("authenticate",
        new JSONArray().put(server.authenticationRequest(aaid)).put(aaid).put(passcode).put(reenrolPasscode));
    String response = ((ReadableMap) promise.getValue()).getString("response");
    return promise + (response == null ? "" : ", server answered " + server.authenticate(response));
  }
}
