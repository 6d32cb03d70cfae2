// Stand-in for React Native's host (com.facebook.react): see NativeModule.
package com.facebook.react.bridge;


/** The promise the host hands to a module: it records how it settled, the first time only. */
public class PromiseImpl implements Promise {
  private String state;
  private Object value;
  private String code;
  private String message;
  private WritableMap userInfo;

  @Override
  public synchronized void resolve(Object value) {
    if (state != null) return;
    state = "resolve";
    this.value = value;
  }

  @Override
  public synchronized void reject(String code, String message) {
    settleRejected(code, message);
  }

  @Override
  public synchronized void reject(String code, Throwable throwable) {
    settleRejected(code, throwable.getMessage());
  }

  @Override
  public synchronized void reject(String code, WritableMap userInfo) {
    if (state == null) this.userInfo = userInfo;
    settleRejected(code, null);
  }

  @Override
  public synchronized void reject(Throwable throwable) {
    settleRejected(null, throwable.getMessage());
  }

  @Override
  public synchronized void reject(String message) {
    settleRejected(null, message);
  }

  private void settleRejected(String code, String message) {
    if (state != null) return;
    state = "reject";
    this.code = code;
    this.message = message;
  }

  /** "resolve", "reject", or null while pending. */
  public synchronized String getState() {
    return state;
  }

  public synchronized Object getValue() {
    return value;
  }

  public synchronized String getCode() {
    return code;
  }

  public synchronized String getMessage() {
    return message;
  }

  /** The data a rejection carries to JS, or null. */
  public synchronized WritableMap getUserInfo() {
    return userInfo;
  }

  @Override
  public synchronized String toString() {
    if (state == null) return "pending";
    if (state.equals("resolve")) return "resolve " + value;
    return "reject " + (code == null ? "" : code + " ") + (userInfo == null ? message : userInfo);
  }
}
