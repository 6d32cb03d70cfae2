package com.belnevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import com.belnevio.MainActivity;
import com.belnevio.MainPackage;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The React Native host's part, under Robolectric: a ReactApplicationContext over the running
 * MainApplication with MainActivity resumed, MainPackage's modules on it, and calls to their
 * methods by name with JSON arguments, as JS makes them.
 */
public final class Host {
  public final ReactApplicationContext context;
  public final MainActivity activity;

  public Host() {
    context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    context.onHostResume(activity);
  }

  /** MainPackage's modules, created once, as React Native creates them for a context. */
  private List<NativeModule> modules;

  public NativeModule module(String name) {
    if (modules == null) modules = new MainPackage().createNativeModules(context);
    for (NativeModule module : modules) {
      if (module.getName().equals(name)) return module;
    }
    throw new IllegalArgumentException("MainPackage has no module " + name);
  }

  /** Calls "Module.method" with a JSON array of arguments; returns the promise once the main looper is idle. */
  public PromiseImpl call(String moduleMethod, String jsonArgs) throws Throwable {
    int dot = moduleMethod.indexOf('.');
    PromiseImpl promise = new PromiseImpl();
    new JavaModuleWrapper(module(moduleMethod.substring(0, dot)))
        .invoke(moduleMethod.substring(dot + 1), new JSONArray(jsonArgs), promise);
    shadowOf(Looper.getMainLooper()).idle();
    return promise;
  }

  /** Whether "Module.method" takes a promise. */
  public boolean takesPromise(String moduleMethod) {
    int dot = moduleMethod.indexOf('.');
    for (Method method : module(moduleMethod.substring(0, dot)).getClass().getMethods()) {
      if (method.getName().equals(moduleMethod.substring(dot + 1))
          && Arrays.asList(method.getParameterTypes()).contains(Promise.class)) return true;
    }
    return false;
  }

  /** Waits up to 30 s for a promise that a background thread settles, idling the main looper. */
  public PromiseImpl await(PromiseImpl promise) throws InterruptedException {
    for (int i = 0; i < 600 && promise.getState() == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return promise;
  }

  /**
   * Starts the activity that the manifest names for {@code action}, as another app would, with
   * string extras from a JSON object ({@code null}: no extras); returns it once created and resumed.
   */
  public Activity start(String action, String jsonExtras) throws Exception {
    Intent intent = new Intent(action);
    if (jsonExtras != null) {
      JSONObject extras = new JSONObject(jsonExtras);
      for (String key : (Iterable<String>) extras::keys) intent.putExtra(key, extras.getString(key));
    }
    ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    if (info == null) throw new IllegalArgumentException("The manifest has no activity for " + action);
    intent.setClassName(context, info.activityInfo.name);
    return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
        .setup().get();
  }
}
