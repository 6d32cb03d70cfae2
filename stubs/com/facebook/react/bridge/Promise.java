// Stand-in for React Native's host (com.facebook.react): see NativeModule.
package com.facebook.react.bridge;


/** How a module answers an async JS call. */
public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, Throwable throwable);

  void reject(String code, WritableMap userInfo);

  void reject(Throwable throwable);

  @Deprecated
  void reject(String message);
}
