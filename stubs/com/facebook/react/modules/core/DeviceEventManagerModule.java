// Stand-in for React Native's host (com.facebook.react): see bridge/NativeModule.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
  /** The JS event emitter; ReactContext.getJSModule records each emitted event. */
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
  }
}
