// Stand-in for React Native's host (com.facebook.react): see NativeModule.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
  void onHostResume();

  void onHostPause();

  void onHostDestroy();
}
