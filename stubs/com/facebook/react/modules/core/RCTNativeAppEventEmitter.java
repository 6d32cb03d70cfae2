// Stand-in for React Native's host (com.facebook.react): see bridge/NativeModule.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/** The JS app-event emitter; ReactContext.getJSModule records each emitted event. */
public interface RCTNativeAppEventEmitter extends JavaScriptModule {
  void emit(String eventName, Object data);
}
