/*
 * Wraps a native multi-mode recognizer in a Java object that holds its pointer and forwards its
 * operations to smmaJNI, passing both the pointer and itself. The constructor keeps the derived
 * pointer here and gives Recognizer an upcast pointer, so both wrappers address one native object
 * and share the base ownership flag. Models and enrollment data are loaded through the load and
 * loadEnrollment overloads, and DataContainer input is fed per mode through processData. States,
 * features, users, metadata and model details are read back through the getters. delete() or
 * finalization clears the derived pointer first and then runs the base cleanup.
 */
package com.veldenia.smma;

public class MultiRecognizer extends Recognizer {
  /**
   * Pointer to the native object as its derived type, while Recognizer keeps the upcast form
   * separately; it is zero once delete() has run.
   */
  private transient long swigCPtr;

  /**
   * Java requires super to be the first statement, so the upcast is computed inline in its
   * argument and the derived pointer is stored afterwards.
   */
  public MultiRecognizer(long cPtr, boolean cMemoryOwn) {
    super(smmaJNI.MultiRecognizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(MultiRecognizer obj) {
    // A null wrapper yields 0 instead of throwing.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Covers wrappers that were never deleted explicitly; because delete() zeroes the pointer, a
   * prior explicit call turns this into a no-op.
   */
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // swigCMemOwn is inherited and cleared before the native delete, so the super.delete() call
      // below finds it false and cannot delete the same object a second time through the base
      // pointer.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        smmaJNI.delete_MultiRecognizer(swigCPtr);
      }
      // Zeroing makes any later delete(), including the one from finalize, skip the release.
      swigCPtr = 0;
    }
    // Base cleanup runs last and, with the shared flag already false, only zeroes the base
    // pointer.
    super.delete();
  }

  public void start() {
    // Passing this with the pointer keeps the wrapper reachable for the whole native call, so
    // finalization cannot release the object while it runs; the other forwarding methods follow
    // the same pattern.
    smmaJNI.MultiRecognizer_start(swigCPtr, this);
  }

  public void stop() {
    smmaJNI.MultiRecognizer_stop(swigCPtr, this);
  }

  public boolean isStarted() {
    return smmaJNI.MultiRecognizer_isStarted(swigCPtr, this);
  }

  /**
   * The two load overloads take the srns list with either a location string or an in-memory byte
   * array, and each maps to its own native entry point.
   */
  public void load(String[] srns, String location) {
    smmaJNI.MultiRecognizer_load__SWIG_0(swigCPtr, this, srns, location);
  }

  public void load(String[] srns, byte[] modelData) {
    smmaJNI.MultiRecognizer_load__SWIG_1(swigCPtr, this, srns, modelData);
  }

  /**
   * The four loadEnrollment overloads cover a location or a byte array, each with or without
   * require_exact_match; the shorter forms pass no flag at all.
   */
  public void loadEnrollment(String location, boolean require_exact_match) {
    smmaJNI.MultiRecognizer_loadEnrollment__SWIG_0(
        swigCPtr, this, location, require_exact_match);
  }

  public void loadEnrollment(String location) {
    smmaJNI.MultiRecognizer_loadEnrollment__SWIG_1(swigCPtr, this, location);
  }

  public void loadEnrollment(byte[] EnrollmentData, boolean require_exact_match) {
    smmaJNI.MultiRecognizer_loadEnrollment__SWIG_2(
        swigCPtr, this, EnrollmentData, require_exact_match);
  }

  public void loadEnrollment(byte[] EnrollmentData) {
    smmaJNI.MultiRecognizer_loadEnrollment__SWIG_3(swigCPtr, this, EnrollmentData);
  }

  public int getModes() {
    return smmaJNI.MultiRecognizer_getModes(swigCPtr, this);
  }

  public boolean usesMode(int mode) {
    return smmaJNI.MultiRecognizer_usesMode(swigCPtr, this, mode);
  }

  public void processData(int mode, DataContainer data) {
    // Both the extracted pointer and the DataContainer itself are passed, so the container stays
    // reachable while the native call uses it.
    smmaJNI.MultiRecognizer_processData(
        swigCPtr, this, mode, DataContainer.getCPtr(data), data);
  }

  public FaceRecognizerState getFaceRecognizerState() {
    // The state wrapper is constructed with ownership false, and the returned pointer is wrapped
    // without a zero check.
    return new FaceRecognizerState(
        smmaJNI.MultiRecognizer_getFaceRecognizerState(swigCPtr, this), false);
  }

  public VoiceRecognizerState getVoiceRecognizerState() {
    return new VoiceRecognizerState(
        smmaJNI.MultiRecognizer_getVoiceRecognizerState(swigCPtr, this), false);
  }

  public void setLogPath(String log_path) {
    smmaJNI.MultiRecognizer_setLogPath(swigCPtr, this, log_path);
  }

  public String getLogPath() {
    return smmaJNI.MultiRecognizer_getLogPath(swigCPtr, this);
  }

  public String getSessionLogPath() {
    return smmaJNI.MultiRecognizer_getSessionLogPath(swigCPtr, this);
  }

  public void setAuthStatePath(String path) {
    smmaJNI.MultiRecognizer_setAuthStatePath(swigCPtr, this, path);
  }

  public String getAuthStatePath() {
    return smmaJNI.MultiRecognizer_getAuthStatePath(swigCPtr, this);
  }

  public String[] getEnrollmentModelTypes(String location) {
    return smmaJNI.MultiRecognizer_getEnrollmentModelTypes__SWIG_0(swigCPtr, this, location);
  }

  public String[] getEnrollmentModelTypes(byte[] EnrollmentData) {
    return smmaJNI.MultiRecognizer_getEnrollmentModelTypes__SWIG_1(
        swigCPtr, this, EnrollmentData);
  }

  public String[] getEnrollmentModelVersions(String location) {
    return smmaJNI.MultiRecognizer_getEnrollmentModelVersions__SWIG_0(swigCPtr, this, location);
  }

  public String[] getEnrollmentModelVersions(byte[] EnrollmentData) {
    return smmaJNI.MultiRecognizer_getEnrollmentModelVersions__SWIG_1(
        swigCPtr, this, EnrollmentData);
  }

  public int canLoad(String[] srns, String location) {
    // Takes the same argument pairs as the load overloads and returns an int from native code.
    return smmaJNI.MultiRecognizer_canLoad__SWIG_0(swigCPtr, this, srns, location);
  }

  public int canLoad(String[] srns, byte[] enrollmentData) {
    return smmaJNI.MultiRecognizer_canLoad__SWIG_1(swigCPtr, this, srns, enrollmentData);
  }

  public String[] getUsers() {
    return smmaJNI.MultiRecognizer_getUsers(swigCPtr, this);
  }

  public String getUserProperty(String userId, String propertyName) {
    return smmaJNI.MultiRecognizer_getUserProperty(swigCPtr, this, userId, propertyName);
  }

  public String getSessionMetadata() {
    return smmaJNI.MultiRecognizer_getSessionMetadata(swigCPtr, this);
  }

  public void addMetadata(String name, String value) {
    smmaJNI.MultiRecognizer_addMetadata(swigCPtr, this, name, value);
  }

  public String[] getLoadedModelTypes() {
    return smmaJNI.MultiRecognizer_getLoadedModelTypes(swigCPtr, this);
  }

  public String[] getLoadedModelVersions() {
    return smmaJNI.MultiRecognizer_getLoadedModelVersions(swigCPtr, this);
  }

  public DataContainer getFeatures(int mode) {
    long cPtr = smmaJNI.MultiRecognizer_getFeatures(swigCPtr, this, mode);
    // A 0 result maps to null; otherwise the DataContainer is created with ownership true, so
    // releasing it falls to the returned wrapper.
    return (cPtr == 0) ? null : new DataContainer(cPtr, true);
  }

  public void setUseHardwareAcceleration(boolean enabled, String scheme) {
    // The two-argument form also passes a scheme string; the one-argument form passes none.
    smmaJNI.MultiRecognizer_setUseHardwareAcceleration__SWIG_0(swigCPtr, this, enabled, scheme);
  }

  public void setUseHardwareAcceleration(boolean enabled) {
    smmaJNI.MultiRecognizer_setUseHardwareAcceleration__SWIG_1(swigCPtr, this, enabled);
  }

  public boolean getUseHardwareAcceleration() {
    return smmaJNI.MultiRecognizer_getUseHardwareAcceleration(swigCPtr, this);
  }

  public String getHardwareAccelerationScheme() {
    return smmaJNI.MultiRecognizer_getHardwareAccelerationScheme(swigCPtr, this);
  }

  public SWIGTYPE_p_std__mapT_sensory__Mode_std__shared_ptrT_sensory__RecognizerPlugin_t_t
      getPlugins() {
    // The opaque map handle ignores its boolean argument and has no delete, so the native map is
    // never released through it.
    return new SWIGTYPE_p_std__mapT_sensory__Mode_std__shared_ptrT_sensory__RecognizerPlugin_t_t(
        smmaJNI.MultiRecognizer_getPlugins(swigCPtr, this), false);
  }
}
