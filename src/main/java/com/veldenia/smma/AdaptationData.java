/*
 * Holds a handle to an adaptation object, reads a mode count and one byte array per mode from it,
 * and frees it once in delete if owned.
 */
package com.veldenia.smma;

public class AdaptationData
{
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  public AdaptationData(long cPtr, boolean cMemoryOwn)
  {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(AdaptationData obj) {
    return obj == null ? 0L : obj.swigCPtr;
  }

  protected void finalize()
  {
    delete();
  }

  public synchronized void delete() {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        smmaJNI.delete_AdaptationData(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
  }

  public int getModes() {
    return smmaJNI.AdaptationData_getModes(this.swigCPtr, this);
  }

  /**
   * mode is passed on as given, with no range check here.
   */
  public byte[] getMedia(int mode) {
    return smmaJNI.AdaptationData_getMedia(this.swigCPtr, this, mode);
  }
}
