// Stand-in for React Native's host (com.facebook.react): see NativeModule.
package com.facebook.react.bridge;

/** The JS type of a value in a map or array. */
public enum ReadableType {
  Null, Boolean, Number, String, Map, Array
}
