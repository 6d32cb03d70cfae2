// Stand-in for React Native's host (com.facebook.react): react-android's bridge is native and
// does not run on the JVM. Only the members that the joined code calls.
package com.facebook.react.bridge;

/** A native module that JS finds by its name. */
public interface NativeModule {
  String getName();
}
