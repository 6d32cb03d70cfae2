// Stand-in for React Native's host (com.facebook.react): see NativeModule.
package com.facebook.react.bridge;

import android.os.Bundle;

public class Arguments {
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }

  /** A map of the bundle's strings, booleans and numbers (as doubles). */
  public static WritableMap fromBundle(Bundle bundle) {
    JavaOnlyMap map = new JavaOnlyMap();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      map.backing.put(key, value instanceof Number ? (Object) ((Number) value).doubleValue() : value);
    }
    return map;
  }
}
