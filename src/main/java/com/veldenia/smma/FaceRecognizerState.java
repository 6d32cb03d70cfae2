/*
 * Wraps a native face-recognizer state object behind a Java handle, and each accessor forwards to
 * a static smmaJNI function with the stored pointer and this object. The constructor gives
 * RecognizerState an upcast pointer to the same native object, so the base view and this view
 * share one object but may hold different addresses. The ownership flag is the inherited
 * swigCMemOwn. After delete() the pointer is 0, so delete must be the last call made on an
 * instance. getFaceStatus and getLightStatus return codes matching the constants in the nested
 * FaceStatus and LightStatus classes.
 */
package com.veldenia.smma;

public class FaceRecognizerState extends RecognizerState {
  /**
   * Native address as this class sees it, which can differ from the upcast address held by the
   * base. It becomes 0 once delete() runs.
   */
  private transient long swigCPtr;

  public FaceRecognizerState(long cPtr, boolean cMemoryOwn) {
    // The base needs its own upcast address for the same native object. cMemoryOwn is stored by
    // the base in swigCMemOwn, which delete() below reads and clears.
    super(smmaJNI.FaceRecognizerState_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(FaceRecognizerState obj) {
    // A null wrapper maps to 0, so callers can pass null straight through to native code as a null
    // pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    // Frees owned native memory if the wrapper is collected without an explicit delete(). A second
    // call is harmless because delete() checks for a zero pointer.
    delete();
  }

  /**
   * The method is synchronized so a concurrent delete() and finalize() cannot both free the
   * object. The ownership flag is cleared before the native free, and the pointer is zeroed before
   * super.delete() runs, so a repeat call does nothing here.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        smmaJNI.delete_FaceRecognizerState(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public long getNumEnrollments() {
    return smmaJNI.FaceRecognizerState_getNumEnrollments(swigCPtr, this);
  }

  public boolean isDone() {
    return smmaJNI.FaceRecognizerState_isDone(swigCPtr, this);
  }

  /**
   * This form passes an explicit security level together with the liveness type.
   */
  public void setLivenessType(int livenessType, int livenessSecurityLevel) {
    smmaJNI.FaceRecognizerState_setLivenessType__SWIG_0(swigCPtr, this, livenessType, livenessSecurityLevel);
  }

  /**
   * No security level is passed, so whatever level then applies is decided on the native side.
   */
  public void setLivenessType(int livenessType) {
    smmaJNI.FaceRecognizerState_setLivenessType__SWIG_1(swigCPtr, this, livenessType);
  }

  public int getLivenessType() {
    return smmaJNI.FaceRecognizerState_getLivenessType(swigCPtr, this);
  }

  public int getLivenessSecurityLevel() {
    return smmaJNI.FaceRecognizerState_getLivenessSecurityLevel(swigCPtr, this);
  }

  public int[] getSupportedLivenessSecurityLevels(int livenessType) {
    return smmaJNI.FaceRecognizerState_getSupportedLivenessSecurityLevels(swigCPtr, this, livenessType);
  }

  public void resetLivenessState() {
    smmaJNI.FaceRecognizerState_resetLivenessState(swigCPtr, this);
  }

  public void alternativeAuth() {
    smmaJNI.FaceRecognizerState_alternativeAuth(swigCPtr, this);
  }

  public int getLivenessResult() {
    return smmaJNI.FaceRecognizerState_getLivenessResult(swigCPtr, this);
  }

  public int getSessionLivenessResult() {
    return smmaJNI.FaceRecognizerState_getSessionLivenessResult(swigCPtr, this);
  }

  public FaceLivenessChallengeState getFaceLivenessChallengeState() {
    // The wrapper is built with ownership false, so deleting or collecting it never frees the
    // native challenge state. Each call creates a new wrapper around the pointer returned.
    return new FaceLivenessChallengeState(smmaJNI.FaceRecognizerState_getFaceLivenessChallengeState(swigCPtr, this), false);
  }

  public void setUseEyesOpen(boolean useEyesOpen) {
    smmaJNI.FaceRecognizerState_setUseEyesOpen(swigCPtr, this, useEyesOpen);
  }

  public boolean getUseEyesOpen() {
    return smmaJNI.FaceRecognizerState_getUseEyesOpen(swigCPtr, this);
  }

  public void setEyesOpenSecurityLevel(int eyesOpenSecurityLevel) {
    smmaJNI.FaceRecognizerState_setEyesOpenSecurityLevel(swigCPtr, this, eyesOpenSecurityLevel);
  }

  public int getEyesOpenSecurityLevel() {
    return smmaJNI.FaceRecognizerState_getEyesOpenSecurityLevel(swigCPtr, this);
  }

  public void setFaceEnrollFiltering(boolean filtering) {
    smmaJNI.FaceRecognizerState_setFaceEnrollFiltering(swigCPtr, this, filtering);
  }

  public boolean getFaceEnrollFiltering() {
    return smmaJNI.FaceRecognizerState_getFaceEnrollFiltering(swigCPtr, this);
  }

  public void setFaceQualityCheck(boolean faceQualityCheck) {
    smmaJNI.FaceRecognizerState_setFaceQualityCheck(swigCPtr, this, faceQualityCheck);
  }

  public boolean getFaceQualityCheck() {
    return smmaJNI.FaceRecognizerState_getFaceQualityCheck(swigCPtr, this);
  }

  public void setTrackMinFrames(int trackMinFrames) {
    smmaJNI.FaceRecognizerState_setTrackMinFrames(swigCPtr, this, trackMinFrames);
  }

  public int getTrackMinFrames() {
    return smmaJNI.FaceRecognizerState_getTrackMinFrames(swigCPtr, this);
  }

  public void setInitialSkipFrames(int initialSkipFrames) {
    smmaJNI.FaceRecognizerState_setInitialSkipFrames(swigCPtr, this, initialSkipFrames);
  }

  public int getInitialSkipFrames() {
    return smmaJNI.FaceRecognizerState_getInitialSkipFrames(swigCPtr, this);
  }

  public int getFaceStatus() {
    return smmaJNI.FaceRecognizerState_getFaceStatus(swigCPtr, this);
  }

  public int getLightStatus() {
    return smmaJNI.FaceRecognizerState_getLightStatus(swigCPtr, this);
  }

  public float getBrightness() {
    return smmaJNI.FaceRecognizerState_getBrightness(swigCPtr, this);
  }

  public String getFaceStatusString() {
    // Describes this state's current face status. The static overload below turns any status code
    // into text without needing an instance.
    return smmaJNI.FaceRecognizerState_getFaceStatusString__SWIG_0(swigCPtr, this);
  }

  public static String getFaceStatusString(int status) {
    return smmaJNI.FaceRecognizerState_getFaceStatusString__SWIG_1(status);
  }

  public String getLightStatusString() {
    // Same split as the face-status text: this form reads the current light status, and the static
    // form takes a code.
    return smmaJNI.FaceRecognizerState_getLightStatusString__SWIG_0(swigCPtr, this);
  }

  public static String getLightStatusString(int status) {
    return smmaJNI.FaceRecognizerState_getLightStatusString__SWIG_1(status);
  }

  public boolean isOffCenter() {
    return smmaJNI.FaceRecognizerState_isOffCenter(swigCPtr, this);
  }

  public boolean isLowLight() {
    return smmaJNI.FaceRecognizerState_isLowLight(swigCPtr, this);
  }

  public boolean isTooClose() {
    return smmaJNI.FaceRecognizerState_isTooClose(swigCPtr, this);
  }

  public boolean isTooFar() {
    return smmaJNI.FaceRecognizerState_isTooFar(swigCPtr, this);
  }

  public boolean isShaky() {
    return smmaJNI.FaceRecognizerState_isShaky(swigCPtr, this);
  }

  /**
   * Codes returned by getFaceStatus and accepted by the static getFaceStatusString, for example
   * FACE_OK is 1.
   */
  public final static class FaceStatus {
    public final static int FACE_UNKNOWN = 0;
    public final static int FACE_OK = 1;
    public final static int FACE_POOR = 2;
    public final static int FACE_NONE = 3;
  }

  /**
   * Codes returned by getLightStatus and accepted by the static getLightStatusString.
   */
  public final static class LightStatus {
    public final static int LIGHT_UNKNOWN = 0;
    public final static int LIGHT_OK = 1;
    public final static int LIGHT_LOW = 2;
    public final static int LIGHT_NONE = 3;
  }

}
