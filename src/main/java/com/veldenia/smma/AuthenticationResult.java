/*
 * Reads an authentication outcome through a handle: the user, per-index scores and authentic
 * flags, per-modality validity, the mode list, the lowest mode score and whether all modes are
 * valid. toString reads from the same handle.
 */
package com.veldenia.smma;

public class AuthenticationResult
{
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  public AuthenticationResult(long cPtr, boolean cMemoryOwn)
  {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(AuthenticationResult obj) {
    return obj == null ? 0L : obj.swigCPtr;
  }

  protected void finalize()
  {
    delete();
  }

  /**
   * Frees only when owned; a wrapper made with cMemoryOwn false just drops its handle.
   */
  public synchronized void delete() {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        smmaJNI.delete_AuthenticationResult(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
  }

  public String getUser() {
    return smmaJNI.AuthenticationResult_getUser(this.swigCPtr, this);
  }

  /**
   * index is passed on unchecked, so any bounds are enforced on the other side of the call.
   */
  public float getScore(int index) {
    return smmaJNI.AuthenticationResult_getScore(this.swigCPtr, this, index);
  }

  public boolean getIsAuthentic(int index) {
    return smmaJNI.AuthenticationResult_getIsAuthentic(this.swigCPtr, this, index);
  }

  public boolean getIsValidForRequireAll(int modalityIndex) {
    return smmaJNI.AuthenticationResult_getIsValidForRequireAll(this.swigCPtr, this, modalityIndex);
  }

  public int[] getModes() {
    return smmaJNI.AuthenticationResult_getModes(this.swigCPtr, this);
  }

  public float getMinModeScore() {
    return smmaJNI.AuthenticationResult_getMinModeScore(this.swigCPtr, this);
  }

  public boolean getAllModesValid() {
    return smmaJNI.AuthenticationResult_getAllModesValid(this.swigCPtr, this);
  }

  /**
   * Overrides Object.toString, so concatenation and logging show the text this call returns
   * instead of a Java hash.
   */
  public String toString() {
    return smmaJNI.AuthenticationResult_toString(this.swigCPtr, this);
  }
}
