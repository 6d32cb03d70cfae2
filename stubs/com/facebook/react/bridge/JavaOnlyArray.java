// Stand-in for React Native's host (com.facebook.react): see NativeModule.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** An array that JS and native code pass each other, kept in a plain Java list. Numbers are doubles. */
public class JavaOnlyArray implements WritableArray {
  final List<Object> backing = new ArrayList<>();

  /** An array of the given values, as JS sends them. */
  public static JavaOnlyArray from(List<?> values) {
    JavaOnlyArray array = new JavaOnlyArray();
    array.backing.addAll(values);
    return array;
  }

  @Override public int size() { return backing.size(); }
  @Override public String getString(int index) { return (String) backing.get(index); }
  @Override public boolean getBoolean(int index) { return (Boolean) backing.get(index); }
  @Override public double getDouble(int index) { return ((Number) backing.get(index)).doubleValue(); }
  @Override public int getInt(int index) { return ((Number) backing.get(index)).intValue(); }
  @Override public ReadableMap getMap(int index) { return (ReadableMap) backing.get(index); }
  @Override public ReadableArray getArray(int index) { return (ReadableArray) backing.get(index); }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> copy = new ArrayList<>();
    for (Object value : backing) copy.add(toJava(value));
    return copy;
  }

  /** Nested maps and arrays become HashMaps and ArrayLists, as RN's toHashMap/toArrayList give. */
  static Object toJava(Object value) {
    if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
    if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
    return value;
  }

  @Override public void pushString(String value) { backing.add(value); }
  @Override public void pushMap(ReadableMap value) { backing.add(value); }

  @Override
  public String toString() {
    return backing.toString();
  }
}
