// Stand-in for React Native's host (com.facebook.react): see NativeModule.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
  void pushString(String value);

  void pushMap(ReadableMap value);
}
