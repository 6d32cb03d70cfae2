// Stand-in for React Native's host (com.facebook.react): see NativeModule.
package com.facebook.react.bridge;

/** A module implemented in JS that native code calls. */
public interface JavaScriptModule {
}
