package com.belnevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.graphics.ImageFormat;
import android.util.Size;
import android.view.View;
import androidkeystore.AndroidKeyStoreProvider;
import android.os.Looper;
import com.belnevio.MainActivity;
import com.belnevio.MainPackage;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * The React Native host's part, under Robolectric: a ReactApplicationContext over the running
 * MainApplication with MainActivity resumed (and Android's key store, as the platform provides
 * it), MainPackage's modules on it, and calls to their methods by name with JSON arguments, as JS
 * makes them.
 */
public final class Host {
  public final ReactApplicationContext context;
  public final MainActivity activity;
  private List<NativeModule> modules;

  public Host() {
    AndroidKeyStoreProvider.install(); // the platform's key store, there from the process's start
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
    if (viewManager(moduleMethod.substring(0, dot)) != null) {
      command(moduleMethod.substring(0, dot), moduleMethod.substring(dot + 1), jsonArgs);
      return promise;
    }
    new JavaModuleWrapper(module(moduleMethod.substring(0, dot)))
        .invoke(moduleMethod.substring(dot + 1), new JSONArray(jsonArgs), promise);
    shadowOf(Looper.getMainLooper()).idle();
    return promise;
  }

  /** Whether "Module.method" takes a promise. */
  public boolean takesPromise(String moduleMethod) {
    int dot = moduleMethod.indexOf('.');
    if (viewManager(moduleMethod.substring(0, dot)) != null) return false;
    for (Method method : module(moduleMethod.substring(0, dot)).getClass().getMethods()) {
      if (method.getName().equals(moduleMethod.substring(dot + 1))
          && Arrays.asList(method.getParameterTypes()).contains(Promise.class)) return true;
    }
    return false;
  }

  private List<? extends ViewManager> viewManagers;
  private final Map<String, View> views = new HashMap<>();

  private ViewManager viewManager(String name) {
    if (viewManagers == null) viewManagers = new MainPackage().createViewManagers(context);
    for (ViewManager manager : viewManagers) {
      if (manager.getName().equals(name)) return manager;
    }
    return null;
  }

  /**
   * The view of MainPackage's view manager {@code name}, made once (after the modules) on the
   * activity, with a tag as its id, as React Native makes it for a JS component. The device has a
   * back camera "0" and a front camera "1".
   */
  public View view(String name) {
    View view = views.get(name);
    if (view == null) {
      if (modules == null) modules = new MainPackage().createNativeModules(context);
      CameraManager cameras = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
      for (int facing : new int[] {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT}) {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder
            .newBuilder().addOutputSize(ImageFormat.PRIVATE, new Size(1280, 720)).build());
        shadowOf(cameras).addCamera(String.valueOf(facing == CameraCharacteristics.LENS_FACING_BACK ? 0 : 1), camera);
      }
      view = viewManager(name).createView(views.size() + 1, new ThemedReactContext(context, activity));
      views.put(name, view);
    }
    return view;
  }

  /** JS drops the view of {@code name}. */
  public void dropView(String name) {
    View view = views.remove(name);
    if (view != null) viewManager(name).onDropViewInstance(view);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A command to the view of {@code name}, by name, with a JSON array of arguments. */
  public void command(String name, String command, String jsonArgs) throws Exception {
    JSONArray json = new JSONArray(jsonArgs);
    List<Object> args = new ArrayList<>();
    for (int i = 0; i < json.length(); i++) {
      Object value = json.get(i);
      args.add(value == JSONObject.NULL ? null : value instanceof Number ? ((Number) value).doubleValue() : value);
    }
    viewManager(name).receiveCommand(view(name), command, JavaOnlyArray.from(args));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits up to 30 s for a promise that a background thread or a timer settles, the main looper's clock following. */
  public PromiseImpl await(PromiseImpl promise) throws InterruptedException {
    for (int i = 0; i < 600 && promise.getState() == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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

  /** Creates and resumes the app's activity that {@code intent} names, as Android would on startActivity. */
  public Activity open(Intent intent) throws ClassNotFoundException {
    return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
        .setup().get();
  }

  private final Map<Class<?>, Object> libraries = new HashMap<>();

  /**
   * Calls "package.Class.method", a library call with no module in front of it, with a JSON array
   * of arguments: a static method directly, another on one instance of the class per Host, made
   * with its no-arg constructor and then initialize(Context) when it has one. Returns the result.
   */
  public Object callLibrary(String classMethod, String jsonArgs) throws Throwable {
    int dot = classMethod.lastIndexOf('.');
    Class<?> type = Class.forName(classMethod.substring(0, dot));
    JSONArray args = new JSONArray(jsonArgs);
    for (Method method : type.getMethods()) {
      if (!method.getName().equals(classMethod.substring(dot + 1)) || method.getParameterCount() != args.length()) continue;
      Object[] values = new Object[args.length()];
      try {
        for (int i = 0; i < values.length; i++) values[i] = value(args.get(i), method.getParameterTypes()[i]);
      } catch (RuntimeException e) {
        continue; // another overload of the same arity
      }
      try {
        return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : instance(type), values);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      } finally {
        shadowOf(Looper.getMainLooper()).idle();
      }
    }
    throw new IllegalArgumentException("no " + classMethod + " takes " + jsonArgs);
  }

  private Object instance(Class<?> type) throws Exception {
    Object instance = libraries.get(type);
    if (instance == null) {
      instance = type.getConstructor().newInstance();
      for (Method method : type.getMethods()) {
        if (method.getName().equals("initialize") && method.getParameterCount() == 1
            && method.getParameterTypes()[0] == Context.class) method.invoke(instance, context);
      }
      libraries.put(type, instance);
    }
    return instance;
  }

  private static Object value(Object json, Class<?> type) {
    if (json == JSONObject.NULL) {
      if (type.isPrimitive()) throw new IllegalArgumentException("null for a " + type);
      return null;
    }
    if (type == int.class || type == Integer.class) return ((Number) json).intValue();
    if (type == long.class || type == Long.class) return ((Number) json).longValue();
    if (type == boolean.class || type == Boolean.class) return (Boolean) json;
    if (type == String.class) return (String) json;
    if (type == byte[].class) return ((String) json).getBytes(StandardCharsets.UTF_8);
    if (type == String[].class) {
      JSONArray array = (JSONArray) json;
      String[] strings = new String[array.length()];
      for (int i = 0; i < strings.length; i++) strings[i] = (String) array.opt(i);
      return strings;
    }
    if (type.isAssignableFrom(HashMap.class)) {
      JSONObject object = (JSONObject) json;
      HashMap<String, Object> map = new HashMap<>();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, object.opt(key));
      }
      return map;
    }
    throw new IllegalArgumentException("unsupported argument type " + type);
  }
}
