// Stand-in for React Native's host (com.facebook.react): see NativeModule.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** A map that JS and native code pass each other, kept in a plain Java map. Numbers are doubles. */
public class JavaOnlyMap implements WritableMap {
  final Map<String, Object> backing = new LinkedHashMap<>();

  @Override public boolean hasKey(String name) { return backing.containsKey(name); }
  @Override public String getString(String name) { return (String) backing.get(name); }
  @Override public boolean getBoolean(String name) { return (Boolean) backing.get(name); }
  @Override public double getDouble(String name) { return ((Number) backing.get(name)).doubleValue(); }
  @Override public int getInt(String name) { return ((Number) backing.get(name)).intValue(); }
  @Override public ReadableMap getMap(String name) { return (ReadableMap) backing.get(name); }
  @Override public ReadableArray getArray(String name) { return (ReadableArray) backing.get(name); }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> copy = new HashMap<>();
    for (Map.Entry<String, Object> entry : backing.entrySet()) {
      copy.put(entry.getKey(), JavaOnlyArray.toJava(entry.getValue()));
    }
    return copy;
  }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    Iterator<String> keys = backing.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override public boolean hasNextKey() { return keys.hasNext(); }
      @Override public String nextKey() { return keys.next(); }
    };
  }

  @Override
  public ReadableType getType(String name) {
    Object value = backing.get(name);
    if (value == null) return ReadableType.Null;
    if (value instanceof Boolean) return ReadableType.Boolean;
    if (value instanceof Number) return ReadableType.Number;
    if (value instanceof ReadableMap) return ReadableType.Map;
    if (value instanceof ReadableArray) return ReadableType.Array;
    // Any value not matched above, not only a String, is reported as String in this stub, whereas
    // React Native's JavaOnlyMap throws an IllegalArgumentException for a value type it does not
    // know.
    return ReadableType.String;
  }

  @Override public void putString(String key, String value) { backing.put(key, value); }
  @Override public void putBoolean(String key, boolean value) { backing.put(key, value); }
  @Override public void putDouble(String key, double value) { backing.put(key, value); }
  @Override public void putInt(String key, int value) { backing.put(key, (double) value); }
  @Override public void putMap(String key, ReadableMap value) { backing.put(key, value); }
  @Override public void putArray(String key, ReadableArray value) { backing.put(key, value); }

  @Override
  public String toString() {
    return backing.toString();
  }
}
