/*
 * Wraps a native voice-recognizer state object behind a long handle. The constructor passes an
 * upcast handle to the base class and keeps the raw one, and each accessor forwards that handle,
 * with this, to a native call. delete releases the native object only when this wrapper owns it,
 * then clears the handle and lets the base class release its part. finalize runs the same path.
 */
package com.veldenia.smma;

public class VoiceRecognizerState extends RecognizerState {
  /**
   * Native handle. It is zero once deleted, after which accessors pass zero to their native calls.
   */
  private transient long swigCPtr;

  public VoiceRecognizerState(long cPtr, boolean cMemoryOwn) {
    // The base class receives the handle converted to its own type, while this class keeps the
    // original for its own native calls.
    super(smmaJNI.VoiceRecognizerState_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(VoiceRecognizerState obj) {
    // A null wrapper maps to handle zero, so it can still be passed to native calls.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Clearing the ownership flag before the native delete, and zeroing the handle, make repeat
    // calls do nothing here, such as finalize after an explicit delete.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        smmaJNI.delete_VoiceRecognizerState(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public float getEnergy() {
    return smmaJNI.VoiceRecognizerState_getEnergy(swigCPtr, this);
  }

  public int getNoiseStatus() {
    return smmaJNI.VoiceRecognizerState_getNoiseStatus(swigCPtr, this);
  }

  public long[] getEndpoints() {
    return smmaJNI.VoiceRecognizerState_getEndpoints(swigCPtr, this);
  }

  public long getNumEndpoints() {
    return smmaJNI.VoiceRecognizerState_getNumEndpoints(swigCPtr, this);
  }

  public long getNumGoodEndpoints() {
    return smmaJNI.VoiceRecognizerState_getNumGoodEndpoints(swigCPtr, this);
  }

  public boolean isDone() {
    return smmaJNI.VoiceRecognizerState_isDone(swigCPtr, this);
  }

  public int getMaxEnrollments() {
    return smmaJNI.VoiceRecognizerState_getMaxEnrollments(swigCPtr, this);
  }

  public void setExpectBatchAudio(boolean expectBatch) {
    smmaJNI.VoiceRecognizerState_setExpectBatchAudio(swigCPtr, this, expectBatch);
  }

  public String getNoiseStatusString() {
    return smmaJNI.VoiceRecognizerState_getNoiseStatusString__SWIG_0(swigCPtr, this);
  }

  /**
   * The static form turns any status code, such as a NoiseStatus constant, into text without an
   * instance.
   */
  public static String getNoiseStatusString(int noiseStatus) {
    return smmaJNI.VoiceRecognizerState_getNoiseStatusString__SWIG_1(noiseStatus);
  }

  public void setQualityCheckLevel(int value) {
    smmaJNI.VoiceRecognizerState_setQualityCheckLevel(swigCPtr, this, value);
  }

  public int getQualityCheckLevel() {
    return smmaJNI.VoiceRecognizerState_getQualityCheckLevel(swigCPtr, this);
  }

  public static final class NoiseStatus {
    public final static int NOISE_UNKNOWN = 0;
    public final static int NOISE_OK = 1;
    public final static int NOISE_MED = 2;
    public final static int NOISE_HIGH = 3;
  }

}
