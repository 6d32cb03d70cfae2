// Stand-in for React Native's host (com.facebook.react): see NativeModule.
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {
}
