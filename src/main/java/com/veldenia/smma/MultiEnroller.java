/*
 * Wraps a native enroller built on MultiRecognizer. It starts and stops enrollment, reports when
 * enrollment is done, and saves the enrollment and media either to files or as byte arrays. It can
 * also load media, regenerate enrollments from earlier data, remove users, manage per-user
 * enrollment files and apply adaptation data. Each call forwards to smmaJNI with the stored
 * pointer and this object.
 */
package com.veldenia.smma;

public class MultiEnroller extends MultiRecognizer {
  private transient long swigCPtr;

  public MultiEnroller(long cPtr, boolean cMemoryOwn) {
    // MultiRecognizer keeps the ownership flag that delete() reads and clears.
    super(smmaJNI.MultiEnroller_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(MultiEnroller obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        smmaJNI.delete_MultiEnroller(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public MultiEnroller() {
    // Creates a new native enroller owned by this wrapper.
    this(smmaJNI.new_MultiEnroller(), true);
  }

  public void start() {
    smmaJNI.MultiEnroller_start(swigCPtr, this);
  }

  public void stop() {
    smmaJNI.MultiEnroller_stop(swigCPtr, this);
  }

  public boolean isEnrollmentDone() {
    return smmaJNI.MultiEnroller_isEnrollmentDone(swigCPtr, this);
  }

  /**
   * Writes the enrollment to a file. getEnrollment returns the same kind of data as bytes, and
   * saveMedia and getMedia do the same for media.
   */
  public void save(String filename) {
    smmaJNI.MultiEnroller_save(swigCPtr, this, filename);
  }

  public void saveMedia(String filename) {
    smmaJNI.MultiEnroller_saveMedia(swigCPtr, this, filename);
  }

  public byte[] getEnrollment() {
    return smmaJNI.MultiEnroller_getEnrollment(swigCPtr, this);
  }

  public byte[] getMedia() {
    return smmaJNI.MultiEnroller_getMedia(swigCPtr, this);
  }

  public String getCurrUser() {
    return smmaJNI.MultiEnroller_getCurrUser(swigCPtr, this);
  }

  public void setCurrUser(String user) {
    smmaJNI.MultiEnroller_setCurrUser(swigCPtr, this, user);
  }

  public void loadMedia(String filename) {
    smmaJNI.MultiEnroller_loadMedia__SWIG_0(swigCPtr, this, filename);
  }

  public void loadMedia(byte[] media) {
    smmaJNI.MultiEnroller_loadMedia__SWIG_1(swigCPtr, this, media);
  }

  /**
   * The file-based overloads write to outputEnrollment and return nothing. The byte-based
   * overloads further down return the regenerated enrollment as a byte array. In each pair, the
   * form without encPW calls a separate native overload.
   */
  public void regenerate(String[] users, String inputEnrollment, String outputEnrollment, String encPW) {
    smmaJNI.MultiEnroller_regenerate__SWIG_0(swigCPtr, this, users, inputEnrollment, outputEnrollment, encPW);
  }

  public void regenerate(String[] users, String inputEnrollment, String outputEnrollment) {
    smmaJNI.MultiEnroller_regenerate__SWIG_1(swigCPtr, this, users, inputEnrollment, outputEnrollment);
  }

  public byte[] regenerate(String[] users, byte[] inputEnrollment, byte[] media, String encPW) {
    return smmaJNI.MultiEnroller_regenerate__SWIG_2(swigCPtr, this, users, inputEnrollment, media, encPW);
  }

  public byte[] regenerate(String[] users, byte[] inputEnrollment, byte[] media) {
    return smmaJNI.MultiEnroller_regenerate__SWIG_3(swigCPtr, this, users, inputEnrollment, media);
  }

  public void unEnrollUser(String userID) {
    smmaJNI.MultiEnroller_unEnrollUser(swigCPtr, this, userID);
  }

  public void adapt(int recognizer, String userID, AdaptationData adaptationData) {
    // Sends both the pointer and the object. A null adaptationData becomes pointer 0, and canAdapt
    // below uses the same argument pattern.
    smmaJNI.MultiEnroller_adapt(swigCPtr, this, recognizer, userID, AdaptationData.getCPtr(adaptationData), adaptationData);
  }

  public boolean canAdapt(int recognizer, String userID, AdaptationData adaptationData) {
    return smmaJNI.MultiEnroller_canAdapt(swigCPtr, this, recognizer, userID, AdaptationData.getCPtr(adaptationData), adaptationData);
  }

  public String[] getEnrollmentFilenames(int recognizer, String userID) {
    // The names returned here are the ones getEnrollmentFile and deleteEnrollmentFile accept for
    // the same recognizer and user.
    return smmaJNI.MultiEnroller_getEnrollmentFilenames(swigCPtr, this, recognizer, userID);
  }

  public byte[] getEnrollmentFile(int recognizer, String userID, String filename) {
    return smmaJNI.MultiEnroller_getEnrollmentFile(swigCPtr, this, recognizer, userID, filename);
  }

  public void deleteEnrollmentFile(int recognizer, String userID, String filename) {
    smmaJNI.MultiEnroller_deleteEnrollmentFile(swigCPtr, this, recognizer, userID, filename);
  }

  public void setUserProperty(String userID, String key, String value) {
    smmaJNI.MultiEnroller_setUserProperty(swigCPtr, this, userID, key, value);
  }

  public void setSecurityLevel(int securityLevel) {
    smmaJNI.MultiEnroller_setSecurityLevel(swigCPtr, this, securityLevel);
  }

  public void setMaxTemplates(int recognizer, long maxTemplates) {
    // maxTemplates is a long and is passed to native code without any range check on the Java
    // side.
    smmaJNI.MultiEnroller_setMaxTemplates(swigCPtr, this, recognizer, maxTemplates);
  }

  public long getMaxTemplates(int recognizer) {
    return smmaJNI.MultiEnroller_getMaxTemplates(swigCPtr, this, recognizer);
  }

  /**
   * The same three load forms as MultiAuthenticator, each forwarding to this class's own native
   * functions.
   */
  public void load(String[] recognizers, SWIGTYPE_p_std__shared_ptrT_sensory__SerializedReader_t reader) {
    smmaJNI.MultiEnroller_load__SWIG_0(swigCPtr, this, recognizers, SWIGTYPE_p_std__shared_ptrT_sensory__SerializedReader_t.getCPtr(reader));
  }

  public void load(String[] users, byte[] rawData) {
    smmaJNI.MultiEnroller_load__SWIG_1(swigCPtr, this, users, rawData);
  }

  public void load(String[] users, String filename) {
    smmaJNI.MultiEnroller_load__SWIG_2(swigCPtr, this, users, filename);
  }

}
