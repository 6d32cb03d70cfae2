// Stand-in for React Native's host (com.facebook.react): see NativeModule.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.facebook.react.ReactActivity;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The context that modules live on: a real Context, the activity that the host has resumed, its
 * listeners, and the JS modules. A call to a JS module is recorded, since no JS runs here.
 */
public class ReactContext extends ContextWrapper {
  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
  private final List<JSCall> jsCalls = Collections.synchronizedList(new ArrayList<>());
  private Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  /** The JS side is always there: this host records what native code sends it. */
  public boolean hasActiveCatalystInstance() {
    return true;
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    lifecycleEventListeners.add(listener);
  }

  /** The host resumed an activity: it becomes the current one. */
  public void onHostResume(Activity activity) {
    currentActivity = activity;
    if (activity instanceof ReactActivity) ((ReactActivity) activity).setReactContext(this);
    for (LifecycleEventListener listener : lifecycleEventListeners) listener.onHostResume();
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : lifecycleEventListeners) listener.onHostPause();
  }

  public void onHostDestroy() {
    currentActivity = null;
    for (LifecycleEventListener listener : lifecycleEventListeners) listener.onHostDestroy();
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onNewIntent(Intent intent) {
    for (ActivityEventListener listener : activityEventListeners) listener.onNewIntent(intent);
  }

  /** Queues the runnable on the UI thread (the main looper). */
  public void runOnUiQueueThread(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }

  /** A JS module whose every call is recorded in {@link #getJSCalls()}. */
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    Object module = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
          jsCalls.add(new JSCall(jsInterface.getSimpleName(), method.getName(),
              args == null ? Collections.emptyList() : Arrays.asList(args)));
          return null;
        });
    return jsInterface.cast(module);
  }

  /** Every call made to a JS module so far, in order. */
  public List<JSCall> getJSCalls() {
    synchronized (jsCalls) {
      return new ArrayList<>(jsCalls);
    }
  }

  /** One call to a JS module, such as RCTDeviceEventEmitter.emit(name, data). */
  public static final class JSCall {
    public final String module;
    public final String method;
    public final List<Object> args;

    JSCall(String module, String method, List<Object> args) {
      this.module = module;
      this.method = method;
      this.args = args;
    }

    @Override
    public String toString() {
      return module + "." + method + " " + args;
    }
  }
}
