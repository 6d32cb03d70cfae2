// Stand-in for React Native's host (com.facebook.react): see NativeModule.
package com.facebook.react.bridge;

/** Walks the keys of a ReadableMap. */
public interface ReadableMapKeySetIterator {
  boolean hasNextKey();

  String nextKey();
}
