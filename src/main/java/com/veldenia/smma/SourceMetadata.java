/*
 * Wraps a native source-metadata object that is either adopted through a pointer or created here,
 * releases it through delete() or finalization only when owned, and forwards getTag and toString.
 */
package com.veldenia.smma;

public class SourceMetadata {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public SourceMetadata(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(SourceMetadata obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        smmaJNI.delete_SourceMetadata(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Both public constructors create a new native object and take ownership, so the wrapper's
   * delete() releases it.
   */
  public SourceMetadata(String tag) {
    this(smmaJNI.new_SourceMetadata__SWIG_0(tag), true);
  }

  public SourceMetadata() {
    this(smmaJNI.new_SourceMetadata__SWIG_1(), true);
  }

  public String getTag() {
    return smmaJNI.SourceMetadata_getTag(swigCPtr, this);
  }

  public String toString() {
    return smmaJNI.SourceMetadata_toString(swigCPtr, this);
  }
}
