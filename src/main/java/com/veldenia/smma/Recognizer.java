/*
 * Base wrapper for a native recognizer: it holds a pointer and an ownership flag, releases the
 * object at most once through delete() or finalization, and forwards start, stop and isStarted.
 */
package com.veldenia.smma;

public class Recognizer {
  /**
   * Protected so subclasses can clear it and prevent a second native delete.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public Recognizer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Recognizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        smmaJNI.delete_Recognizer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void start() {
    smmaJNI.Recognizer_start(swigCPtr, this);
  }

  public void stop() {
    smmaJNI.Recognizer_stop(swigCPtr, this);
  }

  public boolean isStarted() {
    return smmaJNI.Recognizer_isStarted(swigCPtr, this);
  }
}
