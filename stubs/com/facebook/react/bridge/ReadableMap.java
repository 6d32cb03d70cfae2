// Stand-in for React Native's host (com.facebook.react): see NativeModule.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * This stub lacks React Native's isNull and getDynamic.
 */
public interface ReadableMap {
  boolean hasKey(String name);

  String getString(String name);

  boolean getBoolean(String name);

  double getDouble(String name);

  int getInt(String name);

  ReadableMap getMap(String name);

  ReadableArray getArray(String name);

  HashMap<String, Object> toHashMap();

  ReadableMapKeySetIterator keySetIterator();

  ReadableType getType(String name);
}
