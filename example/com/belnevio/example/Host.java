package com.belnevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.belnevio.MainActivity;
import com.belnevio.MainPackage;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.List;
import org.json.JSONArray;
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
  private List<NativeModule> modules;

  public Host() {
    context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    context.onHostResume(activity);
  }

  /** MainPackage's modules, created once on the context, as React Native creates them. */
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
}
