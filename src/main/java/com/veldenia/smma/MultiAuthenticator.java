/*
 * Wraps a native authenticator built on MultiRecognizer. A caller loads enrollments for
 * recognizers or users from a serialized reader, raw bytes or a file, and then reads the
 * authentication result and adaptation data. Security is tuned by level, overall or per user, and
 * by per-index false-accept and false-reject rates. Returned results are new owning wrappers, or
 * null when the native side yields 0. delete() frees this handle and then calls the
 * MultiRecognizer delete.
 */
package com.veldenia.smma;

public class MultiAuthenticator extends MultiRecognizer {
  private transient long swigCPtr;

  public MultiAuthenticator(long cPtr, boolean cMemoryOwn) {
    // MultiRecognizer receives the upcast address and stores cMemoryOwn in the swigCMemOwn field
    // read by delete().
    super(smmaJNI.MultiAuthenticator_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(MultiAuthenticator obj) {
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
        smmaJNI.delete_MultiAuthenticator(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public MultiAuthenticator() {
    // Creates a new native authenticator that this wrapper owns.
    this(smmaJNI.new_MultiAuthenticator(), true);
  }

  public boolean hasAuthenticationResult() {
    return smmaJNI.MultiAuthenticator_hasAuthenticationResult(swigCPtr, this);
  }

  /**
   * Returns null when the native call yields 0. hasAuthenticationResult reports whether a result
   * exists through a separate native call.
   */
  public AuthenticationResult getAuthenticationResult() {
    long cPtr = smmaJNI.MultiAuthenticator_getAuthenticationResult(swigCPtr, this);
    return (cPtr == 0) ? null : new AuthenticationResult(cPtr, true);
  }

  public AdaptationData getAdaptationData() {
    long cPtr = smmaJNI.MultiAuthenticator_getAdaptationData(swigCPtr, this);
    return (cPtr == 0) ? null : new AdaptationData(cPtr, true);
  }

  /**
   * The reader's pointer goes through its getCPtr, so a null reader is sent as 0.
   */
  public void load(String[] recognizers, SWIGTYPE_p_std__shared_ptrT_sensory__SerializedReader_t reader) {
    smmaJNI.MultiAuthenticator_load__SWIG_0(swigCPtr, this, recognizers, SWIGTYPE_p_std__shared_ptrT_sensory__SerializedReader_t.getCPtr(reader));
  }

  public void load(String[] users, byte[] rawData) {
    smmaJNI.MultiAuthenticator_load__SWIG_1(swigCPtr, this, users, rawData);
  }

  public void load(String[] users, String filename) {
    smmaJNI.MultiAuthenticator_load__SWIG_2(swigCPtr, this, users, filename);
  }

  public void stop() {
    smmaJNI.MultiAuthenticator_stop(swigCPtr, this);
  }

  public void setCombinationMethod(int type) {
    smmaJNI.MultiAuthenticator_setCombinationMethod(swigCPtr, this, type);
  }

  public int getCombinationMethod() {
    return smmaJNI.MultiAuthenticator_getCombinationMethod(swigCPtr, this);
  }

  public void setSecurityLevel(int level) {
    smmaJNI.MultiAuthenticator_setSecurityLevel__SWIG_0(swigCPtr, this, level);
  }

  /**
   * Unlike the one-argument overload, this form targets a single user index.
   */
  public void setSecurityLevel(int user, int level) {
    smmaJNI.MultiAuthenticator_setSecurityLevel__SWIG_1(swigCPtr, this, user, level);
  }

  /**
   * FAR and FRR are kept per index, and each getter reads back the value for the same index.
   */
  public void setSecurityFAR(int index, float far) {
    smmaJNI.MultiAuthenticator_setSecurityFAR(swigCPtr, this, index, far);
  }

  public float getSecurityFAR(int index) {
    return smmaJNI.MultiAuthenticator_getSecurityFAR(swigCPtr, this, index);
  }

  public void setSecurityFRR(int index, float frr) {
    smmaJNI.MultiAuthenticator_setSecurityFRR(swigCPtr, this, index, frr);
  }

  public float getSecurityFRR(int index) {
    return smmaJNI.MultiAuthenticator_getSecurityFRR(swigCPtr, this, index);
  }

}
