/*
 * Wraps a native recognizer state with an ownership flag that decides whether delete() or
 * finalization releases it; the pointer is zeroed after the first delete, and getMaxEnrollments is
 * forwarded to smmaJNI.
 */
package com.veldenia.smma;

public class RecognizerState {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public RecognizerState(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RecognizerState obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        smmaJNI.delete_RecognizerState(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getMaxEnrollments() {
    return smmaJNI.RecognizerState_getMaxEnrollments(swigCPtr, this);
  }
}
